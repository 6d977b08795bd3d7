package com.obveren.attendance

import com.google.gson.annotations.SerializedName as b
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MemberDataV2(
    @b("_id")
    @SerialName("memberId")
    val memberId: String,
    @b("collectionId")
    val collectionId: String,
    @b("name")
    val name: String,
    @b("email")
    val email: String?,
    @b("localId")
    val localId: String?,
    @b("mobileNumber")
    @SerialName("mobile")
    val mobile: String?,
    @b("photoUrl")
    val photoUrl: String?,
    @b("attendanceUrl")
    val attendanceUrl: String?,
    @b("attendance")
    val attendance: MemberAttendanceDataV2?,
)
