/*
 * Holds a member record whose JSON keys differ by library: Gson reads memberId from "_id" and
 * mobile from "mobileNumber", while kotlinx.serialization uses "memberId" and "mobile".
 */
package com.obveren.attendance

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Unlike MemberData, attendance here is a nullable MemberAttendanceDataV2 object rather than a
 * Boolean flag.
 */
@Serializable
data class MemberDataV2(
    @SerializedName("_id")
    @SerialName("memberId")
    val memberId: String,
    @SerializedName("collectionId")
    val collectionId: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("email")
    val email: String?,
    @SerializedName("localId")
    val localId: String?,
    @SerializedName("mobileNumber")
    @SerialName("mobile")
    val mobile: String?,
    @SerializedName("photoUrl")
    val photoUrl: String?,
    @SerializedName("attendanceUrl")
    val attendanceUrl: String?,
    @SerializedName("attendance")
    val attendance: MemberAttendanceDataV2?,
)
