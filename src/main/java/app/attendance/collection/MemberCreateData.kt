/*
 * Gson body for creating a member; id is sent as localId and mobile as mobileNumber.
 */
package app.attendance.collection

import com.google.gson.annotations.SerializedName

data class MemberCreateData(
    @SerializedName("name") val name: String,
    @SerializedName("localId") val id: String,
    @SerializedName("email") val email: String,
    @SerializedName("mobileNumber") val mobile: String,
)
