/*
 * Collects an email and password from a card form, checks them locally, then calls
 * authenticateLogin on an IO coroutine while an animated drawable replaces the button text. When
 * the call returns, resetLoading puts the button back on the main thread. The view binding lives
 * in _binding from onCreateView to onDestroyView, and the listeners are attached in
 * onActivityCreated, so the binding must exist before them. The options menu offers log out behind
 * a confirmation dialog that calls logOut and then starts LogInActivity.
 */
package com.obveren.attendance.fragments.auth.signup

import android.content.DialogInterface
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.obveren.attendance.R
import com.obveren.attendance.activities.login.LogInActivity
import app.ui.binding.CardFormBinding
import app.login.auth.LoginViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.auth.signup.authenticateLogin
import com.obveren.attendance.utils.gone as hide
import com.obveren.attendance.utils.hideKeyboard
import com.obveren.attendance.utils.invisible
import com.obveren.attendance.utils.isValidEmailFormat as isEmailFormat
import com.obveren.attendance.utils.logOut
import com.obveren.attendance.utils.show
import com.obveren.attendance.utils.showSnackbar as showSnack
import com.obveren.attendance.utils.startActivity
import java.util.Locale

class SignupFragment : Fragment() {
    companion object

    /**
     * Click handler for the login button; each validation failure shows a snackbar and returns
     * early, so the button stays enabled and no request starts.
     */
    private val loginClickListener: View.OnClickListener = View.OnClickListener {
        requireActivity().hideKeyboard()
        val email = binding.editTextEmail.text.toString().lowercase(Locale.getDefault())

        // The literal "admin" skips the format check; every other value must pass isEmailFormat.
        if (email != "admin" && !email.isEmailFormat()) {
            binding.root.showSnack("Invalid email format")
            return@OnClickListener
        }

        val password = binding.editTextPass.text.toString()
        // isBlank rejects both "" and whitespace-only input such as "   "; the password is not
        // trimmed, so it is passed on exactly as typed.
        if (password.isBlank()) {
            binding.root.showSnack("Password cannot be empty")
            return@OnClickListener
        }

        val context = requireContext()
        // The cast below assumes loading_animation resolves to an AnimatedVectorDrawable; a null
        // or a different drawable type throws at that point.
        lateinit var progress: AnimatedVectorDrawable
        ContextCompat.getDrawable(context, R.drawable.loading_animation).also { p ->
            progress = p as AnimatedVectorDrawable
        }

        // Disabling the button first blocks further taps from starting a second login until
        // resetLoading enables it again.
        binding.layoutButton.isEnabled = false
        binding.loading.show()
        binding.textLogin.invisible()
        binding.loading.setImageDrawable(progress)
        progress.start()

        // The work here runs off the main thread, and views may only be touched on the main
        // thread, so the UI reset switches back to Dispatchers.Main.
        CoroutineScope(Dispatchers.IO).launch {
            authenticateLogin(email, password)
            withContext(Dispatchers.Main) {
                binding.resetLoading()
            }
        }

    }

    private var _binding: CardFormBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    val binding get() = _binding!!

    /**
     * Undoes the loading state set by the click handler: it stops the animation if the drawable is
     * still animated, swaps the spinner back for the text and enables the button again.
     */
    fun CardFormBinding.resetLoading() {
        (loading.drawable as? AnimatedVectorDrawable)?.stop()
        loading.hide()
        textLogin.show()
        layoutButton.isEnabled = true
    }

    // Startup
    // ------------------------------------------------------------------------------------------------------

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Without this, onCreateOptionsMenu is not called and the log out item never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?
    ) = CardFormBinding.inflate(inflater, container, false).apply {
        _binding = this
    }.root

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        // Scoped to the activity, so this is the same LoginViewModel instance that other fragments
        // of the activity get.
        val viewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        binding.layoutButton.setOnClickListener(loginClickListener)
        // Captured by the toggle lambda; true means the next tap reveals the password, and the
        // first tap switches to visible text and flips it to false.
        var passwordVisible = true
        binding.imagePassEndIcon.setOnClickListener {
            val pass = binding.editTextPass
            val start = pass.selectionStart
            val end = pass.selectionEnd
            val mode =
                if (passwordVisible) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            pass.inputType = mode
            pass.typeface = ResourcesCompat.getFont(requireContext(), R.font.roboto)
            pass.setSelection(start, end)
            passwordVisible = !passwordVisible
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references once the view is gone, since the fragment object can outlive
        // its view.
        _binding = null
    }

    // End of startup
    // ------------------------------------------------------------------------------------------------------
    // Options menu
    // ------------------------------------------------------------------------------------------------------

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.home_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns true only for the log out item; any other item reports false and is left to
        // other handlers.
        return when (item.itemId) {
            R.id.menu_log_out -> {
                // Runs only on the positive button: the session is cleared with logOut before
                // LogInActivity is started.
                val listener = DialogInterface.OnClickListener { _, _ ->
                    logOut()
                    startActivity(LogInActivity::class.java)
                }
                MaterialAlertDialogBuilder(
                    requireContext(), R.style.MaterialAlertDialog_Rounded
                ).setTitle("Logout?").setPositiveButton("Okay", listener)
                    .setNegativeButton("Cancel", DismissDialogListener).show()

                true
            }
            else -> false
        }
    }

    /**
     * A single stateless instance serves as the Cancel handler for every dialog this fragment
     * shows.
     */
    private object DismissDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    // End of options menu
    // ------------------------------------------------------------------------------------------------------
}
