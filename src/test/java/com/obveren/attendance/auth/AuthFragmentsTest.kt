package com.obveren.attendance.auth

import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.text.InputType
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import app.network.ApiClientFactory
import com.obveren.attendance.R
import com.obveren.attendance.AppTest
import com.obveren.attendance.TestSupport
import com.obveren.attendance.TestSupport.key
import com.obveren.attendance.TestSupport.loginPrefs
import com.obveren.attendance.TestSupport.findText
import com.obveren.attendance.TestSupport.waitFor
import com.obveren.attendance.activities.home.HomeActivity
import com.obveren.attendance.activities.login.LogInActivity
import com.obveren.attendance.fragments.auth.login.LoginFragment
import com.obveren.attendance.fragments.auth.signup.SignupFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The fragments are destinations loginFragment and signupFragment of Home's graph, which nothing
 * navigates to and whose start needs a signed-in account, so a plain activity hosts them here.
 */
class HostActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
    }
}

@RunWith(RobolectricTestRunner::class)
class AuthFragmentsTest : AppTest() {
    private fun host(fragment: Fragment): HostActivity {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity
    }

    private val urlSetting get() = ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences("com.obveren.attendance.SHARED_PREF_URL_KEY", Context.MODE_PRIVATE)

    /** J5: LoginFragment's eye shows the password; it saves the typed server URL, rebuilds the client, signs in and opens Home. */
    @Test
    fun loginFragmentSignsInAtTypedServer() {
        TestSupport.server.addAccount("frag@example.com", "secret", false)
        val fragment = LoginFragment()
        val activity = host(fragment)
        fragment.binding!!.editTextEmail.setText("frag@example.com")
        fragment.binding!!.editTextPass.setText("secret")
        // The eye shows the password as plain text.
        fragment.binding!!.imagePassEndIcon.performClick()
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, fragment.binding!!.editTextPass.inputType)
        fragment.binding!!.editTextUrl.setText(TestSupport.server.url())
        fragment.binding!!.layoutButton.performClick()
        waitFor("Home") { shadowOf(activity).nextStartedActivity?.component?.className == HomeActivity::class.java.name }
        assertEquals(TestSupport.server.url(), urlSetting.getString("com.obveren.attendance.SHARED_PREF_URL", null))
        assertEquals("kiosk", loginPrefs().getString(key(R.string.pref_key_login_type), null))
    }

    /** J5: SignupFragment's eye shows the password; it checks the email, then signs in; a 401 is reported and the form reset. */
    @Test
    fun signupFragmentChecksEmailAndReports401() {
        ApiClientFactory.buildRetrofit(TestSupport.server.url(), ApplicationProvider.getApplicationContext<Application>())
        val fragment = SignupFragment()
        val activity = host(fragment)
        fragment.binding.editTextEmail.setText("not an email")
        fragment.binding.editTextPass.setText("secret")
        fragment.binding.imagePassEndIcon.performClick()
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, fragment.binding.editTextPass.inputType)
        fragment.binding.layoutButton.performClick()
        waitFor("the format message") { activity.findText("Invalid email format") != null }
        // Snackbars show one at a time: let the first one time out before the next is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        fragment.binding.editTextEmail.setText("nobody@example.com")
        fragment.binding.layoutButton.performClick()
        waitFor("the 401 message") { activity.findText("Invalid userId or password") != null }
        assertTrue(fragment.binding.layoutButton.isEnabled)
    }

    /** J7: menu_log_out on either fragment clears the login and shows LogInActivity. */
    @Test
    fun logOutFromBothFragments() {
        for (fragment in listOf(LoginFragment(), SignupFragment())) {
            loginPrefs().edit().putBoolean(key(R.string.pref_key_login_state), true).commit()
            val activity = host(fragment)
            assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_log_out))
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(!loginPrefs().getBoolean(key(R.string.pref_key_login_state), true))
            assertEquals(LogInActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        }
    }
}
