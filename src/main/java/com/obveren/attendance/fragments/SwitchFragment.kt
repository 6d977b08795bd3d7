/*
 * Reads the stored login id, token, type and mode from the login preferences file, wraps them in a
 * LoginResponse, and navigates by its login type during onCreate: INDIVIDUAL goes to the
 * individual collection destination, KIOSK to the class destination, and any other type stays put.
 * The fragment draws only an empty View, so it works as a routing step with no screen of its own.
 */
package com.obveren.attendance.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.attendance.collection.LoginResponse
import app.attendance.collection.LoginType
import com.obveren.attendance.R

class SwitchFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activity: Activity = requireActivity()

        // Shared Preferences
        val sharedPrefLogin = activity
            .application
            .getSharedPreferences(
                activity.application.getString(R.string.pref_key_login), Context.MODE_PRIVATE)

        // A missing id, token or mode becomes the empty string through the default value and the
        // `?: ""` fallback.
        val loginId = sharedPrefLogin
            .getString(activity.application.getString(R.string.pref_key_login_id), "") ?: ""

        val loginToken = sharedPrefLogin
            .getString(activity.application.getString(R.string.pref_key_login_token), "") ?: ""

        // This value gets no `?: ""`, so the nullable result of getString is what reaches `_type`.
        val loginType = sharedPrefLogin
            .getString(activity.application.getString(R.string.pref_key_login_type), "")

        val loginMode = sharedPrefLogin
            .getString(activity.application.getString(R.string.pref_key_login_mode), "") ?: ""

        // User
        val user = LoginResponse(
            id = loginId,
            token = loginToken,
            _type = loginType,
            mode = loginMode
        )

        // Navigation runs in onCreate, before any view exists, and each route passes an empty
        // Bundle.
        when (user.getLoginType()) {
            LoginType.INDIVIDUAL -> {
                findNavController()
                    .navigate(R.id.action_switchFragment_to_individualCollection, Bundle())
            }
            LoginType.KIOSK -> {
                findNavController()
                    .navigate(R.id.action_switchFragment_to_classFragment, Bundle())
            }
            else -> {
                // Other login types need no navigation
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A bare View with no layout is returned, so nothing shows while the navigation above
        // takes over.
        return View(context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
