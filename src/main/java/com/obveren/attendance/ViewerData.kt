package com.obveren.attendance

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * A viewer account: its id and password.
 */
@Serializable
data class ViewerData(
    @SerializedName("viewerId") val viewerId: String,
    @SerializedName("password") val password: String
)
