package com.obveren.attendance

import com.google.gson.annotations.SerializedName as b
import kotlinx.serialization.Serializable

/**
 * Only memberId, collectionId and name are non-null; contact details, photo, attendance link and
 * attendance data may be absent.
 */
@Serializable
data class MemberProfileData(

    @b("_id")
    val memberId: String,
    @b("collectionId")
    val collectionId: String,
    @b("name")
    val name: String,
    @b("email")
    val email: String?,
    @b("localId")
    val localId: String?,
    @b("collectionName")
    val collectionName: String?,
    @b("mobileNumber")
    val mobile: String?,
    @b("photoUrl")
    val photoUrl: String?,
    @b("attendanceUrl")
    val attendanceUrl: String?,
    @b("attendance")
    val attendance: MemberProfileAttendanceData?

)
