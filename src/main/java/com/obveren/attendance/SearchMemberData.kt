/*
 * Holds one member search result parsed from JSON; the id and name are non-null, while the
 * collection name, mobile number and photo URL may be null.
 */
package com.obveren.attendance

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class SearchMemberData(
    @SerializedName("_id") val memberId: String,
    @SerializedName("collectionName") val collectionName: String?,
    @SerializedName("name") val name: String,
    @SerializedName("mobileNumber") val mobile: String?,
    @SerializedName("photoUrl") val photoUrl: String?
)
