/*
 * Gson model of a mark-attendance reply; only clockIn is readable outside the class.
 */
package app.attendance.collection

import com.google.gson.annotations.SerializedName

data class MarkAttendanceResponse(
    @SerializedName("name") private var name : String?,
    @SerializedName("memberId") private var memberId : String?,
    @SerializedName("clockIn") var clockIn : String?,
)
