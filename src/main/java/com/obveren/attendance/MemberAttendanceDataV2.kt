/*
 * Holds one member's attendance record, with a member id, host data and a visit purpose; every
 * field is nullable.
 */
package com.obveren.attendance

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * Gson maps "clockIn", "clockOut" and "host" onto the differently named properties; both counts
 * default to null, so callers may omit them.
 */
@Serializable
data class MemberAttendanceDataV2(
    @SerializedName("memberId") val memberId: String?,
    @SerializedName("clockIn") val clockInTime: String?,
    @SerializedName("clockOut") val clockOutTime: String?,
    @SerializedName("host") val hostData: AttendanceHostData?,
    @SerializedName("purposeOfVisit") val purposeOfVisit: String?,
    @SerializedName("geoIn") val geoIn: List<Double>?,
    @SerializedName("geoOut") val geoOut: List<Double>?,
    @SerializedName("attendanceCount") val attendanceCount: Int? = null,
    @SerializedName("classCount") val classCount: Int? = null,
)
