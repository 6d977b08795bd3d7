/*
 * Adds an Authorization bearer header to each outgoing request whenever a login token is stored.
 * It reads the token from shared preferences on every call, so a newly saved or cleared token
 * takes effect at once.
 */
package app.network

import android.content.Context
import com.obveren.attendance.R
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(application: Context) : Interceptor {
    private val prefs = PreferencesHolder(application)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url
        val newRequest = request.newBuilder().apply {
            url(url)
            val token = prefs.preferences.getString(
                prefs.context.getString(
                    R.string.pref_key_login_token
                ),
                null
            )
            // With no stored token, the request goes out without the header.
            if (token != null) addHeader(
                "Authorization",
                "Bearer $token"
            )
        }.build()
        return chain.proceed(newRequest)
    }
}
