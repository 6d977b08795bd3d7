/*
 * Shows a rounded Material alert dialog for renaming a collection, with the current name filled in
 * from the navigation arguments. onCreateDialog inflates the layout, resolves every required view
 * or throws a NullPointerException naming the missing resource, stores the views in an
 * EditCollectionBinding and attaches the save listener. Saving checks the trimmed name, swaps the
 * form for a progress bar and awaits updateCollectionRequest. On success it reloads the
 * repository's collections and dismisses; on failure it restores the form.
 */
package com.obveren.attendance.dialogs.edit_collection

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textview.MaterialTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.obveren.attendance.R
import app.attendance.collection.CollectionRepository
import app.ui.binding.EditCollectionBinding
import app.collection.edit.DialogEditCollectionArgs
import com.obveren.attendance.utils.invisible as makeInvisible
import com.obveren.attendance.utils.show as makeVisible
import com.obveren.attendance.utils.gone as makeGone
import app.collection.edit.updateCollectionRequest

class DialogEditCollection : DialogFragment() {

    private var binding: EditCollectionBinding? = null
    val args: DialogEditCollectionArgs by navArgs()

    /**
     * Runs in lifecycleScope, so the coroutine is cancelled when the fragment's lifecycle ends. An
     * empty name is rejected, and so is any name equal to visitors ignoring case: input "
     * Visitors " trims to "Visitors" and gets the error. In both cases the dialog stays cancelable
     * and no request is made.
     */
    private val saveClickListener = View.OnClickListener {
        lifecycleScope.launch {

            val collectionName: String = binding!!.editTextName.text?.trim().toString()

            if (collectionName.isEmpty()) {
                binding!!.editTextName.error = "Please enter a Group name"; return@launch
            } else if (collectionName.equals("visitors", ignoreCase = true)) {
                binding!!.editTextName.error = "visitors group already exist"; return@launch
            } else isCancelable = false

            // From this point the dialog is not cancelable, so it cannot be closed while the
            // request runs. The form is made invisible, keeping its space, while the spinner
            // shows.
            binding!!.dialogContainer.makeInvisible()
            binding!!.loading.makeVisible()
            // Renames the collection of the navigation argument to the new name.
            val result = updateCollectionRequest(collectionName)

            // A null result counts as failure: the form and cancelability come back so the user
            // can try again.
            if (result == null) {
                binding!!.loading.makeGone()
                binding!!.dialogContainer.makeVisible()
                isCancelable = true
                return@launch
            }

            // The repository reloads its collection list, then the dialog closes after a 200 ms
            // pause.
            CollectionRepository.instance.loadCollections(); delay(200)

            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = layoutInflater.inflate(R.layout.dialog_edit_collection, null, false)
        val buttonSave = view.findViewById<MaterialButton>(R.id.buttonSave) ?: throw missingView(view, R.id.buttonSave)
        val dialogContainer = view.findViewById<RelativeLayout>(R.id.dialogContainer) ?: throw missingView(view, R.id.dialogContainer)
        val editTextName = view.findViewById<TextInputEditText>(R.id.editTextName) ?: throw missingView(view, R.id.editTextName)
        val layoutCard = view.findViewById<MaterialCardView>(R.id.layoutCard) ?: throw missingView(view, R.id.layoutCard)
        val loading = view.findViewById<ProgressBar>(R.id.loading) ?: throw missingView(view, R.id.loading)
        val title = view.findViewById<MaterialTextView>(R.id.title) ?: throw missingView(view, R.id.title)
        binding = EditCollectionBinding(view as FrameLayout, buttonSave, dialogContainer, editTextName, layoutCard, loading, title)
        val root: FrameLayout = binding!!.root

        binding!!.buttonSave.setOnClickListener(saveClickListener)

        return with(MaterialAlertDialogBuilder(requireActivity(), R.style.MaterialAlertDialog_Rounded)) {
            setView(root)
            create()
        }
    }

    private fun missingView(view: View, id: Int) =
        NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(id)))

    override fun onResume() {
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateDialog has built the binding, so the field shows the current
        // collectionName before any edit.
        binding!!.editTextName.setText(args.collectionName)
    }

    override fun onDestroyView() {
        super.onDestroyView(); binding = null
    }

}
