/*
 * Carries one attendance post: the UTC day start sent as "date", an optional clock value, check-in
 * and check-out coordinate lists, and meeting details.
 */
package com.obveren.attendance

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * Null defaults let callers leave out the geo and meeting fields.
 */
@Serializable
data class PostAttendanceData(
    @SerializedName("date")
    val dayStartInUTC: String,
    @SerializedName("clock")
    val clock: String?,
    @SerializedName("geoIn")
    val geoIn: List<Double>? = null,
    @SerializedName("geoOut")
    val geoOut: List<Double>? = null,
    @SerializedName("meetingWith")
    val meetingWith: String? = null,
    @SerializedName("meetingWithMember")
    val meetingWithMember: String? = null,
    @SerializedName("purposeOfVisit")
    val purposeOfVisit: String? = null
)
