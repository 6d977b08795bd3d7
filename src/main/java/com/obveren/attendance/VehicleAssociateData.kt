package com.obveren.attendance

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * A vehicle associate: member id, optional photo and mobile number, and name.
 */
@Serializable
data class VehicleAssociateData(
    @SerializedName("memberId")
    val memberId: String,

    @SerializedName("photoUrl")
    val photoUrl: String?,

    @SerializedName("mobileNumber")
    val mobile: String?,

    @SerializedName("name")
    val name: String
)
