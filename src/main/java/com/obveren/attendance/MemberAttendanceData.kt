/*
 * Holds one member's attendance record, with every field nullable.
 */
package com.obveren.attendance

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * Gson reads the JSON keys "in" and "out", but kotlinx serialization ignores SerializedName and
 * uses the property names instead.
 */
@Serializable
data class MemberAttendanceData(
    @SerializedName("in") val clockIn: String?,
    @SerializedName("out") val clockOut: String?,
    @SerializedName("geoIn") val geoIn: List<Double>?,
    @SerializedName("geoOut") val geoOut: List<Double>?,
    @SerializedName("meetingWith") val meetingWith: String?,
)
