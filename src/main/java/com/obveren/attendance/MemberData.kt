package com.obveren.attendance

import com.google.gson.annotations.SerializedName as b
import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization uses the property names as keys; decoding fails when name, memberId or
 * attendance is absent.
 */
@Serializable
data class MemberData(
    @b("name")
    val name: String,
    @b("memberId")
    val memberId: String,
    @b("mobileNumber")
    val mobileNumber: String?,
    @b("email")
    val email: String?,
    @b("photoUrl")
    val photoUrl: String?,
    @b("attendance")
    val attendance: Boolean,
    @b("attendanceData")
    val attendanceData: MemberAttendanceData?,
)
