package com.obveren.attendance

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

// Attendance entry: a date and a clock value
@Serializable
data class VehicleAttendancePost(
    @SerializedName("date") val date: String,
    @SerializedName("clock") val clock: String
)
