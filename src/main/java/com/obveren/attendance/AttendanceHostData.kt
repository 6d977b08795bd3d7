/*
 * Holds a host's name and an optional mobile number, read from JSON.
 */
package com.obveren.attendance

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class AttendanceHostData(
    @SerializedName(value = "name") val name: String,
    @SerializedName(value = "mobileNumber") val mobile: String?,
)
