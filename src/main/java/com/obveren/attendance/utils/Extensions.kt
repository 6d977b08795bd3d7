package com.obveren.attendance.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar

fun View.show() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.showSnackbar(message: String, length: Int = Snackbar.LENGTH_SHORT) {
    Snackbar.make(this, message, length).show()
}

fun Context.showToast(message: String, length: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, length).show()
}

fun Activity.hideKeyboard() {
    val view = currentFocus ?: return
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
}

fun Activity.startActivity(activity: Class<out Activity>) {
    startActivity(Intent(this, activity))
}

fun String.isValidEmailFormat(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()

fun String?.isValidUrl(): Boolean = !isNullOrBlank() && Patterns.WEB_URL.matcher(this).matches()

// auth
/** Clears the saved login, so the next start shows the sign-in form. */
fun androidx.fragment.app.Fragment.logOut() {
    val app = requireActivity().application
    app.getSharedPreferences(app.getString(com.obveren.attendance.R.string.pref_key_login), Context.MODE_PRIVATE).edit().clear().apply()
}

fun androidx.fragment.app.Fragment.startActivity(activity: Class<out Activity>) {
    startActivity(Intent(requireContext(), activity))
}
