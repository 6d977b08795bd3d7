/*
 * Holds one member record for both Gson and kotlinx.serialization; each Gson key equals its
 * property name, so both libraries use the same JSON keys.
 */
package com.obveren.attendance

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * Only name, memberId and attendance are non-nullable.
 */
@Serializable
data class MemberData(
    @SerializedName("name")
    val name: String,
    @SerializedName("memberId")
    val memberId: String,
    @SerializedName("mobileNumber")
    val mobileNumber: String?,
    @SerializedName("email")
    val email: String?,
    @SerializedName("photoUrl")
    val photoUrl: String?,
    @SerializedName("attendance")
    val attendance: Boolean,
    @SerializedName("attendanceData")
    val attendanceData: MemberAttendanceData?,
)
