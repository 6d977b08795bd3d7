package app.auth

import android.content.Context
import app.attendance.collection.LoginResponse
import com.obveren.attendance.R

/**
 * Keeps the login state in the login preferences.
 */
class AuthHelper {

    companion object {
        /** Saves the reply's id, token, type and mode and marks the login state as signed in. */
        fun saveLogin(app: Context, requestResponse: LoginResponse) {
            val loginSharedPrefs = app.getSharedPreferences(app.getString(R.string.pref_key_login), Context.MODE_PRIVATE)
            val loginSharePrefsEdit = loginSharedPrefs.edit()
            loginSharePrefsEdit.putBoolean(app.getString(R.string.pref_key_login_state), true)
            loginSharePrefsEdit.putString(app.getString(R.string.pref_key_login_id), requestResponse.id)
            loginSharePrefsEdit.putString(app.getString(R.string.pref_key_login_token), requestResponse.token)
            loginSharePrefsEdit.putString(app.getString(R.string.pref_key_login_type), requestResponse._type)
            loginSharePrefsEdit.putString(app.getString(R.string.pref_key_login_mode), requestResponse.mode)
            // apply() writes to disk in the background, but the new values are readable in
            // memory at once.
            loginSharePrefsEdit.apply()
        }
    }
}
