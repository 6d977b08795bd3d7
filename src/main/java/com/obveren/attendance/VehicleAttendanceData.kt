package com.obveren.attendance

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * Attendance record of a single vehicle associate.
 */
@Serializable
data class VehicleAttendanceData(
    @SerializedName("memberId")
    val memberId: String?, // The Vehicle Associate's member ID

    @SerializedName("clockIn")
    val clockInTime: String?, // Clock In time string

    @SerializedName("clockOut")
    val clockOutTime: String?, // Clock Out time string

    @SerializedName("geoIn")
    val geoIn: List<Double>?, // Clock In coordinates

    @SerializedName("geoOut")
    val geoOut: List<Double>? // Clock Out coordinates
)
