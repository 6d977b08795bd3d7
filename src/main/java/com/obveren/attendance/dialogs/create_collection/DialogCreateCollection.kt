/*
 * Shows a dialog that creates a class, copies one under a new name, or confirms deleting one,
 * depending on the navigation arguments. onCreateDialog inflates one layout and shows either the
 * name form or the delete prompt, then attaches the matching click listener. The create and copy
 * listeners check the name, swap the form for a loading view, run CreateCollectionAction, and
 * either restore the form on failure or reload collections and dismiss. The delete listener runs
 * the API call and the reload off the main thread, then shows a toast and dismisses. All listeners
 * share the binding, which is cleared in onDestroyView.
 */
package com.obveren.attendance.dialogs.create_collection

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.obveren.attendance.R
import app.attendance.collection.CollectionRepository
import app.network.ApiCall
import app.ui.binding.CreateCollectionBinding
import dialog.collection.CreateCollectionAction
import dialog.collection.DialogCreateCollectionArgs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.obveren.attendance.utils.gone
import com.obveren.attendance.utils.show
import com.obveren.attendance.utils.showToast

class DialogCreateCollection : DialogFragment() {
    companion object
    /**
     * Set in onCreateDialog and read with !! by every listener, so each listener assumes it is
     * still set.
     */
    private var binding: CreateCollectionBinding? = null
    private val args: DialogCreateCollectionArgs by navArgs()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The parent is null because the builder supplies the container through setView.
        val layout = layoutInflater.inflate(R.layout.dialog_create_collection, null, false)
        binding = CreateCollectionBinding.bind(layout).apply {
            // 555 creates, 666 copies and 999 deletes a class
            when(args.type) {
                555 -> {
                    buttonCreateCollection.setOnClickListener(createClickListener)
                    dialogContainer.show()
                }
                666 -> {
                    title.text = "Copy Class"
                    // A copy starts with the source name plus "-1", so "math" is offered as
                    // "math-1".
                    editTextName.setText("${args.name}-1")
                    buttonCreateCollection.setOnClickListener(copyClickListener)
                    dialogContainer.show()
                }
                999 -> {
                    buttonDeleteCollection.setOnClickListener(deleteClickListener)
                    // capitalize upper-cases only the first character, so "math" gives "Delete
                    // Math?".
                    deleteTitle.text = "Delete ${args.name.capitalize()}?"
                    deleteDialogContainer.show()
                }
                else -> error("invalid state")
            }
        }

        return MaterialAlertDialogBuilder(
            requireContext(),
            R.style.MaterialAlertDialog_Rounded
        ).setView(binding!!.root).create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private val createClickListener = View.OnClickListener {
        lifecycleScope.launch {
            // Whitespace is trimmed first, so a name made only of spaces counts as empty and is
            // refused.
            val name = binding!!.editTextName.text?.trim().toString()
            if (name.isEmpty()) {
                binding!!.editTextName.error = "Please enter a class name"
                return@launch
            }
            // The name "visitors" is reserved for a single group, matched case-insensitively, so a
            // second one is refused while args.visitorExist is true.
            if (name.equals("visitors", ignoreCase = true) && args.visitorExist) {
                binding!!.editTextName.error = "visitors group already exist"
                return@launch
            }
            // The dialog can't be dismissed while the request runs, and the failure branch makes
            // it cancelable again.
            isCancelable = false
            binding!!.dialogContainer.gone()
            binding!!.loading.show()
            // A null third argument means there is no source to copy from, and a null response
            // counts as failure.
            val response = CreateCollectionAction(this@DialogCreateCollection, name, null)()
            if (response == null) {
                binding!!.loading.gone()
                // The form comes back with the typed name still in it, so the user can edit it and
                // retry.
                binding!!.dialogContainer.show()
                isCancelable = true
                return@launch
            }
            // The reload runs before dismiss, so the list is refreshed by the time the dialog
            // closes.
            CollectionRepository.instance.loadCollections()
            delay(200)
            dismiss()
        }
    }

    /**
     * This follows the same steps as createClickListener, but passes args.copyFrom as the source
     * collection.
     */
    private val copyClickListener = View.OnClickListener {
        lifecycleScope.launch {
            val name = binding!!.editTextName.text?.trim().toString()
            if (name.isEmpty()) {
                binding!!.editTextName.error = "Please enter a class name"
                return@launch
            }
            if (name.equals("visitors", ignoreCase = true) && args.visitorExist) {
                binding!!.editTextName.error = "visitors group already exist"
                return@launch
            }
            isCancelable = false
            binding!!.dialogContainer.gone()
            binding!!.loading.show()
            val response = CreateCollectionAction(this@DialogCreateCollection, name, args.copyFrom)()
            if (response == null) {
                binding!!.loading.gone()
                binding!!.dialogContainer.show()
                isCancelable = true
                return@launch
            }
            CollectionRepository.instance.loadCollections()
            delay(200)
            dismiss()
        }
    }

    private val deleteClickListener = View.OnClickListener {
        lifecycleScope.launch {
            // Deletion needs no input, so the request starts as soon as the button is pressed.
            isCancelable = false
            binding!!.deleteDialogContainer.gone()
            binding!!.loading.show()
            // The reload runs after deleteCollection returns, so the refreshed list never still
            // contains the deleted class. A request that fails (no network) is reported instead.
            val deleted = runCatching { withContext(Dispatchers.IO) {
                ApiCall.service().deleteCollection(args.id)
                CollectionRepository.instance.loadCollections()
            } }.isSuccess
            delay(200)
            showToast(if (deleted) "${args.name} deleted Successfully!" else "Please check your internet connection and try again!")
            // The dialog closes whether or not the delete worked, so retrying means opening it
            // again.
            dismiss()
        }
    }
}
