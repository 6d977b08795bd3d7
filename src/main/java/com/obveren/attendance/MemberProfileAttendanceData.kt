package com.obveren.attendance

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * Gson maps clockIn to clockInTime; every field is nullable but has no default, so Kotlin callers
 * must pass all four, even as null.
 */
@Serializable
data class MemberProfileAttendanceData(
    @SerializedName("memberId")
    val memberId: String?,
    @SerializedName("clockIn")
    val clockInTime: String?,
    @SerializedName("attendanceCount")
    val attendanceCount: Int?,
    @SerializedName("classCount")
    val classCount: Int?
)
