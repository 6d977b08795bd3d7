/*
 * Gson model of the login reply.
 */
package app.attendance.collection

import com.google.gson.annotations.SerializedName
import java.util.Locale

data class LoginResponse(
          @SerializedName("id") val id: String, @SerializedName("token") val token: String,
    @SerializedName("type") val _type: String?,
     @SerializedName("mode") val mode: String){
    /**
     * The match ignores case: only a type of individual gives INDIVIDUAL, and any other value,
     * null included, gives KIOSK.
     */
    fun getLoginType() : LoginType{
        return if (_type?.lowercase(Locale.ENGLISH) == "individual") LoginType.INDIVIDUAL else LoginType.KIOSK
    }
}
