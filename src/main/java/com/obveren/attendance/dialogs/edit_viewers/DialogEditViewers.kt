/*
 * Dialog for viewing, changing or removing the single viewer account through the API. Once the
 * fragment starts, it fetches the viewers, fills the id and password fields from the first one and
 * records whether one exists. On save, two empty fields delete an existing viewer or just close
 * the dialog, and any other input goes to createViewer. The binding lives from onCreateDialog to
 * onDestroyView, so every handler relies on running between those two calls.
 */
package com.obveren.attendance.dialogs.edit_viewers

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.attendance.app.binding.DialogEditViewersBinding
import app.network.ApiCall
import app.network.Resource
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.obveren.attendance.R
import com.obveren.attendance.ViewerData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.obveren.attendance.utils.gone
import com.obveren.attendance.utils.isNotNull
import com.obveren.attendance.utils.show
import com.obveren.attendance.utils.showToast

class DialogEditViewers : DialogFragment() {
    private var binding: DialogEditViewersBinding? = null
    /**
     * Set only by the fetch in onCreate; it decides whether an empty save deletes or merely
     * closes.
     */
    private var viewerExists = false
    private val onClickSaveViewer =
        View.OnClickListener { lifecycleScope.launch(Dispatchers.Main) {
            val viewerId = binding!!.editTextViewerId.text.toString().trim()
            val password = binding!!.editTextPassword.text.toString().trim()
            // Both fields empty: remove the existing viewer, or just close if there is none
            if (viewerId.isEmpty() && password.isEmpty()) {
                if (viewerExists) deleteViewer()
                else dismiss()
                return@launch
            }
            // Any other input, including only one filled field, is sent as a create request.
            updateViewer(viewerId, password)
        } }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // launchWhenStarted waits until the fragment is started, by which point onCreateDialog has
        // already set the binding.
        lifecycleScope.launchWhenStarted { when(val result = ApiCall.call(
            "Please check your internel connection and try again!",
            block = { ApiCall.service().getViewers() }
        )) {
            Resource.ApiResultIdle -> {
                binding!!.dialogContainer.gone()
                binding!!.loading.show()
            }
            is Resource.ResourceSuccess -> {
                // Only the first viewer is used; a null or empty list gives null, so both fields
                // become empty and viewerExists becomes false.
                val viewer = result.data.data?.firstOrNull()
                binding!!.buttonClear.show()
                viewerExists = viewer.isNotNull()
                binding!!.editTextPassword.setText(viewer?.password ?: "")
                binding!!.editTextViewerId.setText(viewer?.viewerId ?: "")
                binding!!.dialogContainer.show()
                binding!!.loading.gone()
            }
            is Resource.ResourceError.ApiResultMessage -> {
                showToast("Error while fetching viewer data!")
                // Waits one second after the toast, then closes, so a failed fetch never leaves
                // the form open.
                delay(1000)
                dismiss()
            }
            is Resource.ResourceError.ApiResultError -> {
                showToast(result.message)
                delay(1000)
                dismiss()
            }
            else -> {}
        } }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = DialogEditViewersBinding.inflate(layoutInflater)
        val dialogView = binding!!.root
        binding!!.buttonSave.setOnClickListener(onClickSaveViewer)
        // Clearing only empties the fields; a later save with both empty then takes the delete
        // path.
        binding!!.buttonClear.setOnClickListener {
            binding!!.editTextViewerId.text = null
            binding!!.editTextPassword.text = null
        }
        return MaterialAlertDialogBuilder(
            requireContext(),
            R.style.MaterialAlertDialog_Rounded
        ).setView(dialogView).create()
    }

    private suspend fun deleteViewer() {
        when(val result = ApiCall.call("Unexpected error. Please try again") {
            ApiCall.service().deleteViewers()
        }) {
            is Resource.ResourceSuccess -> {
                showToast("Viewer deleted successfully")
                dismiss()
            }
            is Resource.ResourceError.ApiResultMessage -> when (result.code) {
                // Code 430 closes the dialog silently; any other message is shown and the dialog
                // stays open.
                430 -> dismiss()
                else -> showToast(result.message)
            }
            is Resource.ResourceError.ApiResultError -> {
                showToast(result.message)
            }
            else -> {}
        }
    }

    private suspend fun updateViewer(viewerId: String, password: String) {
        when(val result = ApiCall.call("Unexpected error. Please try again") {
            ApiCall.service().createViewer(ViewerData(viewerId, password))
        }) {
            is Resource.ResourceSuccess -> dismiss()
            is Resource.ResourceError.ApiResultMessage -> when(result.code) {
                // 403 is reported as a duplicate viewer id; other error messages are shown as
                // sent.
                403 -> showToast("Viewer Id already exist.")
                else -> showToast(result.message)
            }
            is Resource.ResourceError.ApiResultError -> showToast(result.message)
            else -> {}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding so the fragment no longer holds the destroyed views.
        binding = null
    }
}
