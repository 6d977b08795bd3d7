/*
 * Sign-in screen that skips straight to the home screen when a stored login flag is set, and
 * otherwise shows a form for server URL, email and password. The sign-in and passcode buttons both
 * rebuild the Retrofit client from the saved server URL before their requests, not from the URL
 * typed into the form. Sign-in is handed to AuthenticateLoginCoroutine on the IO dispatcher with
 * this activity. The passcode request reports its result in a snackbar. The loading helpers swap a
 * button's text for an animated drawable and disable buttons until they are restored.
 */
package com.obveren.attendance.activities.login

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.AnimatedVectorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.network.ApiCall
import app.login.auth.AuthenticateLoginCoroutine
import app.network.ApiClientFactory
import app.network.PreferencesHolder
import app.ui.binding.ActivityLoginBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.obveren.attendance.R
import com.obveren.attendance.activities.home.HomeActivity
import com.obveren.attendance.utils.gone as hideView
import com.obveren.attendance.utils.hideKeyboard
import com.obveren.attendance.utils.invisible as makeInvisible
import com.obveren.attendance.utils.isValidEmailFormat
import com.obveren.attendance.utils.isValidUrl
import com.obveren.attendance.utils.show as showView
import com.obveren.attendance.utils.showSnackbar
import com.obveren.attendance.utils.showToast
import com.obveren.attendance.utils.startActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.util.Locale

class LogInActivity : AppCompatActivity() {
    private lateinit var preferences: PreferencesHolder
    /**
     * Assigned in onCreate, so the listeners and loading helpers only work after onCreate has run.
     */
    lateinit var binding: ActivityLoginBinding
    /**
     * A single shared object instance, so every help button click reuses the same listener.
     */
    private val helpClickListener = HelpClickListener
    /** The saved server URL, which the sign-in and passcode requests go to. */
    private val baseUrl: String
        get() = getSharedPreferences("com.obveren.attendance.SHARED_PREF_URL_KEY", Context.MODE_PRIVATE)
            .getString("com.obveren.attendance.SHARED_PREF_URL", null) ?: "https://portal.example"
    /**
     * Only the password is checked here; the email is trimmed and lowercased with the default
     * locale but not format-checked, unlike the passcode flow.
     */
    private val loginClickListener = View.OnClickListener {
        hideKeyboard()
        val email = binding.editTextEmail.text.toString().trim().lowercase(Locale.getDefault())
        val inputPassword = binding.editTextPass.text

        if (inputPassword.isNullOrBlank()) {
            binding.root.showSnackbar("Password cannot be empty")
            return@OnClickListener
        }

        val password = inputPassword.toString()
        // Rebuilt on every click so the request goes to whatever server URL is currently saved.
        ApiClientFactory.buildRetrofit(baseUrl, application)
        binding.setLoginLoading()
        // Kiosk mode is true only when the kiosk toggle button is the checked one.
        val kiosk = binding.layoutToggle.checkedButtonId == R.id.buttonKiosk
        // The sign-in request runs on the IO dispatcher
        CoroutineScope(Dispatchers.IO).launch { AuthenticateLoginCoroutine(this@LogInActivity, kiosk, email, password).invokeSuspend() }
    }
    private val passcodeClickListener = View.OnClickListener {
        hideKeyboard()
        val email = binding.editTextEmail.text.toString().trim().lowercase(Locale.getDefault())

        // The literal "admin" is accepted besides valid emails; for example " Admin " becomes
        // "admin" after trim and lowercase and passes.
        if (email != "admin" && !email.isValidEmailFormat()) {
            binding.root.showSnackbar("Invalid email format")
            return@OnClickListener
        }

        ApiClientFactory.buildRetrofit(baseUrl, application)
        setPasscodeLoading(binding, true)
        // Launched on Main so the snackbar and loading calls touch views on the UI thread, while
        // the network call itself is moved to IO.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                withContext(Dispatchers.IO) {
                    ApiCall.service().forgotPassword(email)
                }
                binding.root.showSnackbar("Passcode has been sent to $email.", Snackbar.LENGTH_LONG)
            } catch (httpException: HttpException) {
                binding.root.showSnackbar("Error:${httpException.code()} ${httpException.message()}")
            } catch (e: Exception) {
                binding.root.showSnackbar("Error: ${e.message}")
            } finally {
                // Runs on success and on failure, so both buttons are re-enabled however the
                // request ends.
                setPasscodeLoading(binding, false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferences = PreferencesHolder(application)
        // The flag defaults to false, so a fresh install always shows the form.
        if (preferences.preferences.getBoolean(preferences.context.getString(R.string.pref_key_login_state), false)) {
            val savedUrl = getSharedPreferences("com.obveren.attendance.SHARED_PREF_URL_KEY", Context.MODE_PRIVATE)
            val baseUrl = savedUrl.getString("com.obveren.attendance.SHARED_PREF_URL", "https://portal.example")
            // Falls back to the default portal when no server URL has been saved.
            ApiClientFactory.buildRetrofit(baseUrl ?: "https://portal.example", application)
            // finish() does not return from onCreate, so the code below still runs and inflates
            // the layout.
            startActivity(HomeActivity::class.java)
            finish()
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.layoutButton.setOnClickListener(loginClickListener)
        binding.layoutPasswordButton.setOnClickListener(passcodeClickListener)
        // Starts true, so the first tap on the icon reveals the password.
        var isShowPassword = true
        binding.imagePassEndIcon.setOnClickListener {
            val editText = binding.editTextPass
            val selectionStart = editText.selectionStart
            val selectionEnd = editText.selectionEnd
            editText.inputType = if (isShowPassword) {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            // The font is reapplied after each inputType change so both modes use the same
            // typeface.
            val typeface: Typeface? = ResourcesCompat.getFont(applicationContext, R.font.roboto)
            editText.typeface = typeface
            editText.setSelection(selectionStart, selectionEnd)
            isShowPassword = !isShowPassword
        }

        val savedUrl = getSharedPreferences("com.obveren.attendance.SHARED_PREF_URL_KEY", Context.MODE_PRIVATE)
        val baseUrl = savedUrl.getString("com.obveren.attendance.SHARED_PREF_URL", "")
        // The URL field is filled only when the saved value passes isValidUrl.
        baseUrl.takeIf { it.isValidUrl() }?.let { binding.editTextUrl.setText(it) }
        binding.textLoginMessage.setOnClickListener {
            val url = binding.editTextUrl.text.toString()
            // A blank field opens the default portal; otherwise the typed text is opened as is.
            if (url.isBlank()) {
                val uri = Uri.parse("https://portal.example")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            } else {
                try {
                    val uri = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                } catch (e: Exception) {
                    // A failed start, such as no app being able to handle the URI, is shown as a
                    // toast instead of crashing.
                    showToast(e.message ?: e.toString())
                }
            }
        }

        binding.fabHelpButton.setOnClickListener(helpClickListener)
    }

    /**
     * While loading, both buttons are disabled so a sign-in and a passcode request cannot be
     * started at the same time.
     */
    fun setPasscodeLoading(binding: ActivityLoginBinding, isLoading: Boolean) {
        if (isLoading) {
            val drawable = ContextCompat.getDrawable(
                this,
                R.drawable.loading_animation
            ) as AnimatedVectorDrawable
            binding.run {
                layoutButton.isEnabled = false
                layoutPasswordButton.isEnabled = false
                loadingPasscode.showView()
                textGetPasscode.makeInvisible()
                loadingPasscode.setImageDrawable(drawable)
                drawable.start()
            }
        } else {
            val drawable = binding.loadingPasscode.drawable
            // The animation is stopped only if the current drawable is animated, so calling this
            // without a prior loading call is harmless.
            if (drawable is AnimatedVectorDrawable)
                drawable.stop()
            binding.loadingPasscode.hideView()
            binding.textGetPasscode.showView()
            binding.layoutPasswordButton.isEnabled = true
            binding.layoutButton.isEnabled = true
        }
    }

    /**
     * Only the sign-in button is disabled here, so the passcode button stays usable;
     * hideLoginLoading reverses these steps.
     */
    fun ActivityLoginBinding.setLoginLoading() {
        val drawable = ContextCompat.getDrawable(
            this@LogInActivity,
            R.drawable.loading_animation
        ) as AnimatedVectorDrawable
        layoutButton.isEnabled = false
        loading.showView()
        textLogin.makeInvisible()
        loading.setImageDrawable(drawable)
        drawable.start()
    }

    fun ActivityLoginBinding.hideLoginLoading() {
        val drawable = loading.drawable
        if (drawable is AnimatedVectorDrawable)
            drawable.stop()
        loading.hideView()
        textLogin.showView()
        layoutButton.isEnabled = true
    }

    /**
     * A new dialog is built on each click from the clicked view's context, so the object holds no
     * reference to the activity.
     */
    private object HelpClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            MaterialAlertDialogBuilder(v.context, R.style.MaterialAlertDialog_Rounded).apply {
                setMessage(R.string.login_screen_help_message)
                setPositiveButton("Okay", null)
            }.create().show()
        }
    }

    companion object
}
