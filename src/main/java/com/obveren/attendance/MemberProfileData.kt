/*
 * Maps one member's profile, with optional attendance data, to and from JSON. Its @SerializedName
 * keys such as "_id" apply only under Gson; kotlinx.serialization uses the property names.
 */
package com.obveren.attendance

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so kotlinx.serialization requires every key, the nullable ones
 * included.
 */
@Serializable
data class MemberProfileData(

    @SerializedName("_id")
    val memberId: String,
    @SerializedName("collectionId")
    val collectionId: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("email")
    val email: String?,
    @SerializedName("localId")
    val localId: String?,
    @SerializedName("collectionName")
    val collectionName: String?,
    @SerializedName("mobileNumber")
    val mobile: String?,
    @SerializedName("photoUrl")
    val photoUrl: String?,
    @SerializedName("attendanceUrl")
    val attendanceUrl: String?,
    @SerializedName("attendance")
    val attendance: MemberProfileAttendanceData?

)
