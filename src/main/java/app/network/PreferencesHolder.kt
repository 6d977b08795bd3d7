/*
 * Opens the private shared-preferences file named by pref_key_login, which AuthInterceptor reads
 * the login token from.
 */
package app.network

import android.content.Context
import android.content.SharedPreferences
import com.obveren.attendance.R

class PreferencesHolder(val context: Context) {
    val preferences: SharedPreferences = context
        .getSharedPreferences(
            context.getString(
                R.string.pref_key_login
            ),
            Context.MODE_PRIVATE
        )
}
