/*
 * Checks the first run: the application object is App, the launcher activity shows both sign-in
 * fields, and signing in without a password is refused with a message.
 */
package com.obveren.attendance

import androidx.test.core.app.ApplicationProvider
import com.obveren.attendance.TestSupport.findText
import com.obveren.attendance.TestSupport.waitFor
import com.obveren.attendance.activities.login.LogInActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {
    /** J1: the app starts, the launcher shows its sign-in form and refuses an empty password. */
    @Test
    fun launcherShowsSignInFormAndRefusesEmptyPassword() {
        assertTrue(ApplicationProvider.getApplicationContext<App>() is App)
        val activity = Robolectric.buildActivity(LogInActivity::class.java).setup().get()
        // isShown holds only if the view and all its ancestors are visible.
        assertTrue(activity.binding.editTextEmail.isShown && activity.binding.editTextPass.isShown)
        activity.binding.editTextEmail.setText("owner@example.com")
        // No password was typed; waitFor runs the looper until the message appears, or fails after
        // its timeout.
        activity.binding.layoutButton.performClick()
        waitFor("the empty-password message") { activity.findText("Password cannot be empty") != null }
    }
}
