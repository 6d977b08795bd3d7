/*
 * Gson login body; fields are private, export defaults to "0" and offset may be null.
 */
package app.attendance.collection

import com.google.gson.annotations.SerializedName

data class LoginRequest(
    @SerializedName("userId") private val userId: String,
    @SerializedName("password") private val password: String,
    @SerializedName("offset") private val offset: String?,
    @SerializedName("export") private val export : String = "0"
)
