package com.obveren.attendance

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import app.attendance.collection.LoginRequest
import app.attendance.collection.LoginResponse
import app.login.auth.saveLogin
import app.network.ApiCall
import app.network.ApiClientFactory
import com.google.firebase.FirebaseApp
import com.obveren.attendance.activities.login.LogInActivity
import com.google.firebase.provider.FirebaseInitProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stub.StubServer
import java.time.Duration

/** What the job tests share: the stub server, the saved server URL, and waiting for the screen. */
object TestSupport {
    val server: StubServer by lazy { StubServer.start() }

    /**
     * Saves the stub server as the app's server URL setting, and creates the manifest's Firebase
     * provider, as Android does at start and Robolectric does not.
     */
    fun useStubServer() {
        if (FirebaseApp.getApps(ApplicationProvider.getApplicationContext()).isEmpty())
            Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.obveren.attendance.firebaseinitprovider")
        ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences("com.obveren.attendance.SHARED_PREF_URL_KEY", Context.MODE_PRIVATE)
            .edit().putString("com.obveren.attendance.SHARED_PREF_URL", server.url()).commit()
    }

    /**
     * Adds the account (password "secret") to the stub server and signs in as the app does: the
     * login call, the saved login, and the client built for the stub server.
     */
    fun signIn(email: String, individual: Boolean = false): LoginResponse {
        server.addAccount(email, "secret", individual)
        useStubServer()
        val app = ApplicationProvider.getApplicationContext<Application>()
        ApiClientFactory.buildRetrofit(server.url(), app)
        val request = LoginRequest(email, "secret", null)
        val response = runBlocking {
            if (individual) ApiCall.service().individualLogin(request) else ApiCall.service().login(request)
        }
        saveLogin(app, response)
        ApiClientFactory.buildRetrofit(server.url(), app)
        return response
    }

    /** LogInActivity, launched against the stub server, with the form filled in (not yet sent). */
    fun loginForm(email: String, password: String = "secret", kiosk: Boolean = false): LogInActivity {
        useStubServer()
        val activity = Robolectric.buildActivity(LogInActivity::class.java).setup().get()
        if (kiosk) activity.binding.layoutToggle.check(R.id.buttonKiosk)
        activity.binding.editTextEmail.setText(email)
        activity.binding.editTextPass.setText(password)
        return activity
    }

    /** The login preferences, as the app names them. */
    fun loginPrefs(): SharedPreferences = ApplicationProvider.getApplicationContext<Context>().let {
        it.getSharedPreferences(it.getString(R.string.pref_key_login), Context.MODE_PRIVATE)
    }

    fun key(id: Int): String = ApplicationProvider.getApplicationContext<Context>().getString(id)

    /** Runs the main looper, its clock moving on (the app's delays, frames), until the condition holds; fails after the timeout. */
    fun waitFor(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** The first text view under the activity's window whose text contains the given text. */
    fun Activity.findText(text: String): TextView? = window.decorView.findText(text)

    private fun View.findText(text: String): TextView? = when {
        this is TextView && this.text.toString().contains(text) && isShown -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findText(text) }
        else -> null
    }
}

/**
 * Base of the app's tests. App.onCreate initializes WorkManager, whose instance outlives each test's
 * App; releasing it after each test lets the next App initialize it again.
 */
abstract class AppTest {
    @After
    fun releaseWorkManager() = WorkManagerImpl.setDelegate(null)
}
