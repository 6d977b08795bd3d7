package com.obveren.attendance

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * Keeping password private stops outside Kotlin code reading it, yet both serializers still write
 * it.
 */
@Serializable
data class ViewerData(
    @SerializedName("viewerId") val viewerId: String,
    @SerializedName("password") private val password: String
)
