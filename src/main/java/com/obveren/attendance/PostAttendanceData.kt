package com.obveren.attendance

import com.google.gson.annotations.SerializedName as b
import kotlinx.serialization.Serializable

/**
 * dayStartInUTC and clock must always be passed (clock may be null); location, meeting and purpose
 * fields default to null.
 */
@Serializable
data class PostAttendanceData(
    @b("date")
    val dayStartInUTC: String,
    @b("clock")
    val clock: String?,
    @b("geoIn")
    val geoIn: List<Double>? = null,
    @b("geoOut")
    val geoOut: List<Double>? = null,
    @b("meetingWith")
    val meetingWith: String? = null,
    @b("meetingWithMember")
    val meetingWithMember: String? = null,
    @b("purposeOfVisit")
    val purposeOfVisit: String? = null
)
