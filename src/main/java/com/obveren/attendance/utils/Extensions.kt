@file:OptIn(ExperimentalContracts::class)

package com.obveren.attendance.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Patterns
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.edit
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.attendance.collection.LogInData
import com.google.android.material.snackbar.Snackbar
import com.obveren.attendance.R
import org.joda.time.DateTime
import org.joda.time.LocalDate
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

// Views

fun View.show() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/** Visible when [visible] holds, otherwise gone. */
fun View.showIf(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** Gone when [gone] holds, otherwise visible. */
fun View.goneIf(gone: Boolean) {
    visibility = if (gone) View.GONE else View.VISIBLE
}

/** Invisible (keeping its space) when [hidden] holds, otherwise visible. */
fun View.hideIf(hidden: Boolean) {
    visibility = if (hidden) View.INVISIBLE else View.VISIBLE
}

// Menu items

fun MenuItem.show() {
    isVisible = true
}

fun MenuItem.hide() {
    isVisible = false
}

fun MenuItem.visibleIf(visible: Boolean) {
    isVisible = visible
}

fun MenuItem.setItemEnabled(enabled: Boolean) {
    isEnabled = enabled
}

// Messages

fun View.showSnackbar(message: String, length: Int = Snackbar.LENGTH_SHORT) {
    Snackbar.make(this, message, length).show()
}

fun Fragment.showSnackbar(message: String, length: Int = Snackbar.LENGTH_SHORT) {
    requireView().showSnackbar(message, length)
}

fun Context.showToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show()
}

fun Fragment.showToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    requireContext().showToast(message, duration)
}

/** A toast whose text has the given colour. */
fun Fragment.showColoredToast(message: String, color: Int, duration: Int) {
    Toast.makeText(requireContext(), message, duration).apply {
        view?.findViewById<TextView>(android.R.id.message)?.setTextColor(color)
    }.show()
}

// Activities

fun Activity.hideKeyboard() {
    val view = currentFocus ?: return
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
}

fun Activity.startActivity(activity: Class<out Activity>) {
    startActivity(Intent(this, activity))
}

fun Fragment.startActivity(activity: Class<out Activity>) {
    startActivity(Intent(requireContext(), activity))
}

/** Dismisses the dialogs shown next to this fragment. */
fun Fragment.dismissPopups() {
    parentFragmentManager.fragments.filterIsInstance<DialogFragment>().forEach { it.dismissAllowingStateLoss() }
}

// Login

/** Clears the saved login and finishes the current activity; the caller opens LogInActivity. */
fun Fragment.logOut() {
    val application = requireActivity().application
    application.getSharedPreferences(application.getString(R.string.pref_key_login), Context.MODE_PRIVATE).edit {
        putBoolean(application.getString(R.string.pref_key_login_state), false)
        putString(application.getString(R.string.pref_key_login_id), "")
        putString(application.getString(R.string.pref_key_login_token), "")
        putString(application.getString(R.string.pref_key_login_mode), "")
        putString(application.getString(R.string.pref_key_login_type), "")
    }
    requireActivity().finish()
}

/** The saved login: its id, token and type. */
fun Context.getLogInData(): LogInData {
    val preferences = getSharedPreferences(getString(R.string.pref_key_login), Context.MODE_PRIVATE)
    return LogInData(
        preferences.getString(getString(R.string.pref_key_login_id), "") ?: "",
        preferences.getString(getString(R.string.pref_key_login_token), "") ?: "",
        preferences.getString(getString(R.string.pref_key_login_type), "") ?: ""
    )
}

// Text and null checks

fun String.isValidEmailFormat(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()

fun String?.isValidUrl(): Boolean = !isNullOrBlank() && Patterns.WEB_URL.matcher(this).matches()

fun Any?.isNotNull(): Boolean {
    contract { returns(true) implies (this@isNotNull != null) }
    return this != null
}

fun Any?.isNull(): Boolean {
    contract { returns(false) implies (this@isNull != null) }
    return this == null
}

fun String?.isNotNullOrBlank(): Boolean {
    contract { returns(true) implies (this@isNotNullOrBlank != null) }
    return !isNullOrBlank()
}

fun String?.isNotNullOrEmpty(): Boolean {
    contract { returns(true) implies (this@isNotNullOrEmpty != null) }
    return !isNullOrEmpty()
}

fun Int?.toFloatOr(default: () -> Int): Float = (this ?: default()).toFloat()

// Dates: the app and the API pass dates as "yyyy-MM-dd" and clock times as ISO-8601 timestamps.

/** Today, "yyyy-MM-dd". */
fun currentDate(): String = LocalDate.now().toString()

/** Now, as an ISO-8601 timestamp with the local offset. */
fun currentTime(): String = DateTime.now().toString()

/** The date in the API's "yyyy-MM-dd" form. */
fun String.toApiDate(): String = LocalDate.parse(this).toString()

fun String?.isValidDate(): Boolean = this != null && runCatching { LocalDate.parse(this) }.isSuccess

/** A "yyyy-MM-dd" date for display, e.g. "May 01, 2024"; blank when there is none. */
fun String?.formatDate(): String = if (isNullOrBlank()) "" else LocalDate.parse(this).toString("MMM dd, yyyy")

/** The time of day of a timestamp for display, e.g. "09:05 AM"; blank when there is none. */
fun String?.toDisplayTime(): String = if (isNullOrBlank()) "" else DateTime(this).toString("hh:mm a")
