/*
 * Carries a required text and an optional url, defaulting to null, for JSON serialization.
 */
package com.obveren.attendance

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class VehicleSearchPostData(
    @SerializedName("text") private val text : String,
    @SerializedName("url") private val url: String? = null,
)
