/*
 * Runs the login screen: checks the typed email and password, saves the server URL to preferences,
 * rebuilds the API client when that URL is not blank, shows a loading animation and starts
 * authenticateLogin on an IO coroutine. The binding is set in onCreateView and cleared in
 * onDestroyView, and every listener reads it with `!!`, so they must only run while the view
 * exists. onActivityCreated wires the password visibility toggle, restores the saved URL and sets
 * up the link icon. The options menu offers a logout behind a confirmation dialog, and
 * resetLoadingState undoes the loading state set by the click listener.
 */
package com.obveren.attendance.fragments.auth.login

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.AnimatedVectorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.ui.binding.LoginFragmentBinding
import app.auth.login.authenticateLogin
import app.login.auth.LoginViewModel
import app.network.ApiClientFactory
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.obveren.attendance.R
import com.obveren.attendance.activities.login.LogInActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale
import com.obveren.attendance.utils.gone
import com.obveren.attendance.utils.hideKeyboard
import com.obveren.attendance.utils.invisible
import com.obveren.attendance.utils.isValidEmailFormat
import com.obveren.attendance.utils.logOut
import com.obveren.attendance.utils.show
import com.obveren.attendance.utils.showSnackbar
import com.obveren.attendance.utils.showToast
import com.obveren.attendance.utils.startActivity

class LoginFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    var binding: LoginFragmentBinding? = null

    companion object {

        /**
         * Reverses each step the login click applies: it re-enables the button, stops the
         * animation, hides the loading view and shows the login text again.
         */
        @JvmStatic
        fun resetLoadingState(fragment: LoginFragment, binding: LoginFragmentBinding) {
            // Enable login button
            binding.layoutButton.isEnabled = true
            // Stop loading animation
            val drawable = binding.loading.drawable as? AnimatedVectorDrawable
            // The safe cast gives null when the image is absent or is some other drawable type,
            // and in that case the stop is skipped.
            if (drawable != null) {
                drawable.stop()
            }
            // Hide loading view
            binding.loading.gone()
            // Show text login
            binding.textLogin.show()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = LoginFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = requireActivity()

        // View Model
        val viewModel = ViewModelProvider(activity).get(LoginViewModel::class.java)

        // Set login listener
        binding!!.layoutButton.setOnClickListener(loginClickListener)

        // Set password visibility listener
        var visible = true
        // `visible` is captured by this listener and flips on every tap. Because it starts true,
        // the first tap shows the password and the second masks it again.
        binding!!.imagePassEndIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                with(binding!!.editTextPass) {
                    // The selection is saved here and restored after the input type and typeface
                    // change, so the cursor stays where the user left it.
                    val start = selectionStart
                    val end = selectionEnd

                    val inputType = if (visible) {
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    } else {
                        InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                    }
                    setInputType(inputType)
                    // The roboto font is applied again after the input type change, so masked and
                    // visible modes use the same typeface.
                    typeface = ResourcesCompat.getFont(requireContext(), R.font.roboto)
                    setSelection(start, end)
                    visible = !visible
                }
            }
        })

        // Set current server's URL from Shared Preferences.
        val sharedPrefURL = activity.getSharedPreferences(
            "com.obveren.attendance.SHARED_PREF_URL_KEY",
            Context.MODE_PRIVATE
        )
        // `takeIf` turns a null, empty or blank stored value into null, so the field keeps its
        // layout text unless a real URL was saved.
        val url = sharedPrefURL
            .getString("com.obveren.attendance.SHARED_PREF_URL", "")
            .takeIf {
                !it.isNullOrBlank()
            }
        if (url != null) {
            binding!!.editTextUrl.setText(url)
        }

        // Set URL open link listener
        binding!!.imageUrl.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val uriText = binding!!.editTextUrl.text.toString()
                // A blank field opens a fixed default address. Other text is parsed and opened,
                // and any exception, such as no app handling the intent, appears as a toast with
                // its message or its string form.
                if (uriText.isBlank()) {
                    // Go to default admin
                    val uri = Uri.parse("https://admin.attendance-portal.example")
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                } else {
                    // Open given URL
                    try {
                        val uri = Uri.parse(uriText)
                        startActivity(Intent(Intent.ACTION_VIEW, uri))
                    } catch (e: Exception) {
                        requireContext().showToast(e.message ?: e.toString())
                    }
                }

            }
        })
    }

    val loginClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            val activity = requireActivity()
            // Hide keyboard
            activity.hideKeyboard()

            // Login
            val email = binding!!.editTextEmail.text.toString()
                .lowercase(Locale.getDefault())
            val password = binding!!.editTextPass.text.toString()
            val urlServer = binding!!.editTextUrl.text.toString()

            // Validate email
            if (email != "admin" && !email.isValidEmailFormat()) {
                // The literal "admin" skips the format check. The email is lowercased first, so
                // "Admin" is let through as well.
                binding!!.root.showSnackbar("Invalid email format")
                return
            }

            // Validate password
            if (password.isBlank()) {
                binding!!.root.showSnackbar("Password cannot be empty")
                return
            }

            // Save server URL, rebuild the API client if the URL is valid
            val sharedPrefURL = activity.getSharedPreferences(
                "com.obveren.attendance.SHARED_PREF_URL_KEY",
                Context.MODE_PRIVATE
            )
            // The URL is saved even when it is blank. That clears any earlier value, so the next
            // onActivityCreated leaves the field as laid out.
            with(sharedPrefURL.edit()) {
                putString("com.obveren.attendance.SHARED_PREF_URL", urlServer)
                apply()
            }
            if (urlServer.isNotBlank()) {
                val newUrl = urlServer + "/v1/api/"
                ApiClientFactory.buildRetrofit(newUrl, activity.application)
            }

            // The button is disabled below, so further taps cannot start a second login until
            // resetLoadingState enables it again.
            val drawable = requireContext().getDrawable(R.drawable.loading_animation)
                    as AnimatedVectorDrawable

            // Disable login button
            binding!!.layoutButton.isEnabled = false

            // Show loading view
            binding!!.loading.show()

            // Hide text login
            binding!!.textLogin.invisible()

            // Apply animation drawable
            binding!!.loading.setImageDrawable(drawable)
            drawable.start()

            // Coroutine, login call
            CoroutineScope(Dispatchers.IO).launch {
                // authenticateLogin runs on the IO dispatcher, off the main thread.
                authenticateLogin(email, password)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.home_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The logout item returns true to mark it handled after showing the dialog. Okay calls
        // logOut and then starts LogInActivity, while any other item returns false.
        return when (item.itemId) {
            R.id.menu_log_out -> {
                val dialog = MaterialAlertDialogBuilder(
                    requireContext(),
                    R.style.MaterialAlertDialog_Rounded
                )
                dialog.setTitle("Logout?")
                    .setPositiveButton("Okay") { _, _ ->
                        logOut()
                        startActivity(LogInActivity::class.java)
                    }
                    .setNegativeButton("Cancel", DismissOnClickListener)
                    .create()
                    .show()
                true
            }
            else -> false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here keeps the fragment from holding views after they are
        // destroyed.
        binding = null
    }

    /**
     * A single shared listener that closes the dialog when Cancel is pressed.
     */
    object DismissOnClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

}
