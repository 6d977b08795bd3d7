/*
 * Signs a user in and, on success, stores the session and opens the home screen. invokeSuspend
 * picks the kiosk or individual login call from the kiosk flag and sends the device's default time
 * zone id, all inside a 30-second limit. A non-null reply goes to saveLogin on the main thread,
 * which writes it into private shared preferences. Then the home activity starts and the login
 * activity finishes. Every failure path switches back to the main thread to show a snackbar and
 * hide the loading indicator.
 */
package app.login.auth

import android.content.Context
import android.content.Intent
import app.attendance.collection.LoginRequest
import app.attendance.collection.LoginResponse
import app.log.AppLog
import app.network.ApiCall
import com.obveren.attendance.utils.showSnackbar
import com.obveren.attendance.R
import com.obveren.attendance.activities.home.HomeActivity
import com.obveren.attendance.activities.login.LogInActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.joda.time.DateTimeZone
import retrofit2.HttpException

class AuthenticateLoginCoroutine(

    private val activity : LogInActivity,
    private val kiosk: Boolean,
    private val userId: String,
    private val password: String

) {

    suspend fun invokeSuspend()        {
        try {
            // When the 30 000 ms run out, withTimeout throws TimeoutCancellationException; it is
            // an Exception, so the generic catch below shows its message.
            val requestResponse = withTimeout(30_000) {
                val timeZoneId = DateTimeZone.getDefault().id

                // Check if kiosk mode is chosen
                if (kiosk) {
                    // Only the kiosk path sends the extra "1" argument.
                    ApiCall.service().login(LoginRequest(userId, password, timeZoneId, "1"))
                } else {
                    // Call individualLogin if kiosk mode is not chosen
                    ApiCall.service().individualLogin(LoginRequest(userId, password, timeZoneId))
                }
            }

            // A null reply raises no exception and is reported to the user as a connection
            // problem.
            if (requestResponse != null) {
                withContext(Dispatchers.Main) {
                    val app = activity.application

                    // Preferences are saved before the home activity starts, so the login state is
                    // already set when that screen opens.
                    saveLogin(app, requestResponse)
                    val loginToHomeIntent = Intent(activity, HomeActivity::class.java)
                    activity.startActivity(loginToHomeIntent)
                    activity.finish()
                }
            } else {
                withContext(Dispatchers.Main) {
                    activity.binding.root.showSnackbar(
                        "Failed to Login. Please check your Internet connection and try again."
                    )
                    with(activity) { binding.hideLoginLoading() }
                }
            }
        } catch (e: HttpException) {
            AppLog.logError(e)
            withContext(Dispatchers.Main) {
                // A 401 gets a fixed credentials message; any other status shows its code and
                // reason phrase, e.g. a 500 gives "Error:500 Internal Server Error".
                val errorMsg = if (e.code() == 401) "Invalid userId or password" else "Error:${e.code()} ${e.message()}"
                activity.binding.root.showSnackbar(errorMsg)
                with(activity) { binding.hideLoginLoading() }
            }
        } catch (e: Exception) {
            AppLog.logError(e)
            withContext(Dispatchers.Main) {
                activity.binding.root.showSnackbar("Error: ${e.message}")
                with(activity) { binding.hideLoginLoading() }
            }
        }
    }
}

/** Saves the reply's id, token, type and mode and marks the login state as signed in. */
fun saveLogin(app: Context, requestResponse: LoginResponse) {
    val loginSharedPrefs = app.getSharedPreferences(app.getString(R.string.pref_key_login), Context.MODE_PRIVATE)
    val loginSharePrefsEdit = loginSharedPrefs.edit()
    loginSharePrefsEdit.putBoolean(app.getString(R.string.pref_key_login_state), true)
    loginSharePrefsEdit.putString(app.getString(R.string.pref_key_login_id), requestResponse.id)
    loginSharePrefsEdit.putString(app.getString(R.string.pref_key_login_token), requestResponse.token)
    loginSharePrefsEdit.putString(app.getString(R.string.pref_key_login_type), requestResponse._type)
    loginSharePrefsEdit.putString(app.getString(R.string.pref_key_login_mode), requestResponse.mode)
    // apply() updates the in-memory preferences at once and writes to disk in the background, so
    // no result or failure is reported here.
    loginSharePrefsEdit.apply()
}
