/*
 * Drives LogInActivity under Robolectric against the stub server: kiosk and individual sign-in, a
 * rejected password, an existing saved login, passcode requests, and the password eye, portal link
 * and help dialog. Each test registers its account, fills the form through loginForm and clicks,
 * then lets waitFor run the main looper until the expected screen or text appears. Results are
 * read from the login preferences and from the next activity the shadow recorded as started.
 */
package com.obveren.attendance.auth

import android.content.Intent
import android.text.InputType
import android.widget.TextView
import com.obveren.attendance.R
import com.obveren.attendance.AppTest
import com.obveren.attendance.TestSupport
import com.obveren.attendance.TestSupport.key
import com.obveren.attendance.TestSupport.loginForm
import com.obveren.attendance.TestSupport.loginPrefs
import com.obveren.attendance.TestSupport.findText
import com.obveren.attendance.TestSupport.waitFor
import com.obveren.attendance.activities.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LogInActivityTest : AppTest() {
    /** J2: kiosk and individual accounts sign in at their endpoints; the reply is saved and Home opens. */
    @Test
    fun signInSavesLoginAndOpensHome() {
        for ((email, individual) in listOf("kiosk@example.com" to false, "solo@example.com" to true)) {
            // Clearing the preferences matters: the first pass saves a signed-in state, and that
            // alone would make the second launch open Home at once.
            loginPrefs().edit().clear().commit()
            TestSupport.server.addAccount(email, "secret", individual)
            // Kiosk mode is selected for the kiosk account only, so the individual account keeps
            // the form's default mode.
            val activity = loginForm(email, kiosk = !individual)
            activity.binding.layoutButton.performClick()
            waitFor("Home") { shadowOf(activity).nextStartedActivity?.component?.className == HomeActivity::class.java.name }
            // A successful sign-in both finishes the login screen and saves the signed-in state.
            assertTrue(activity.isFinishing && loginPrefs().getBoolean(key(R.string.pref_key_login_state), false))
            // The saved type records the endpoint used: "individual" for the individual account
            // and "kiosk" for the other.
            assertEquals(if (individual) "individual" else "kiosk", loginPrefs().getString(key(R.string.pref_key_login_type), null))
            assertTrue(loginPrefs().getString(key(R.string.pref_key_login_token), null)!!.isNotEmpty())
        }
    }

    /** J2: a rejected password (401) is reported and the button is usable again. */
    @Test
    fun wrongPasswordIsReported() {
        TestSupport.server.addAccount("wrong@example.com", "secret", false)
        // The account's password is "secret", so "nope" should get a 401 reply.
        val activity = loginForm("wrong@example.com", "nope", kiosk = true)
        activity.binding.layoutButton.performClick()
        waitFor("the 401 message") { activity.findText("Invalid userId or password") != null }
        // After the failure the button must accept another attempt.
        assertTrue(activity.binding.layoutButton.isEnabled)
    }

    /** J2: with the login state saved, LogInActivity opens Home at once. */
    @Test
    fun savedLoginOpensHomeAtOnce() {
        // Written before the activity is built, so its creation already sees the saved state.
        loginPrefs().edit().putBoolean(key(R.string.pref_key_login_state), true).commit()
        val activity = loginForm("any@example.com")
        // No waitFor is used here, so the redirect must happen while the activity is being set up.
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    /** J3: a malformed email is refused; a valid one asks the server for a passcode. */
    @Test
    fun passcodeChecksEmailAndIsSent() {
        TestSupport.server.addAccount("code@example.com", "secret", false)
        // The passcode button is tried with a malformed email first, which should fail before any
        // request is made.
        val activity = loginForm("not an email")
        activity.binding.layoutPasswordButton.performClick()
        waitFor("the format message") { activity.findText("Invalid email format") != null }
        activity.binding.editTextEmail.setText("code@example.com")
        activity.binding.layoutPasswordButton.performClick()
        waitFor("the sent message") { activity.findText("Passcode has been sent to code@example.com") != null }
    }

    /** J4: the eye toggles the password, the link opens the URL field's portal, the help dialog shows. */
    @Test
    fun eyeToggleLinkAndHelp() {
        val activity = loginForm("any@example.com")
        // Two clicks: the first shows the password as visible text, the second masks it again.
        activity.binding.imagePassEndIcon.performClick()
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, activity.binding.editTextPass.inputType)
        activity.binding.imagePassEndIcon.performClick()
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, activity.binding.editTextPass.inputType)

        activity.binding.editTextUrl.setText("https://portal.example/school")
        // Clicking the message opens the typed URL in a VIEW intent.
        activity.binding.textLoginMessage.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://portal.example/school", intent.dataString)

        activity.binding.fabHelpButton.performClick()
        // The help dialog's message must equal the help text resource.
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals(activity.getString(R.string.login_screen_help_message), message.text.toString())
    }
}
