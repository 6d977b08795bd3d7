/*
 * Holds optional member fields for a partial update; every property defaults to null, so callers
 * set only the fields they need.
 */
package com.obveren.attendance

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * Under Gson, the id property maps to the localId key.
 */
@Serializable
data class MemberPatchData(
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("localId")
    val id: String? = null,
    @SerializedName("mobileNumber")
    val mobileNumber: String? = null,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("removePhoto")
    val removePhoto: Boolean? = null
)
