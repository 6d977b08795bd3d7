/*
 * Shows one dialog that adds, edits or deletes a member of an attendance collection, picking the
 * mode from the navigation argument type. onCreate fetches the activity-scoped
 * HomeActivityViewModel, and onCreateDialog builds the binding by hand from the inflated layout,
 * then wires exactly one of three click listeners. Each listener runs in lifecycleScope: it checks
 * the input, locks cancellation and swaps the form for the progress bar, then calls a suspend
 * helper or the API. On success it refreshes counts in CollectionRepository, and on failure it
 * restores the form. The member JSON in the arguments is decoded once, lazily, and read by the
 * update and delete modes.
 */
package com.obveren.attendance.dialogs.dia_member

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavArgsLazy
import androidx.navigation.fragment.navArgs
import app.attendance.collection.CollectionRepository
import app.network.ApiCall
import app.dialog.member.DialogMemberArgs
import app.home.state.HomeActivityViewModel
import app.ui.binding.DialogMemberBinding
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textview.MaterialTextView
import com.obveren.attendance.MemberDataV2
import com.obveren.attendance.R
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.widget.ProgressBar
import com.obveren.attendance.utils.gone
import com.obveren.attendance.utils.invisible
import com.obveren.attendance.utils.show
import com.obveren.attendance.utils.showToast as toast
import com.obveren.attendance.utils.toApiDate as toDate
import app.dialog.member.createMemberCoroutine
import app.dialog.member.editMemberCoroutine

class DialogMember : DialogFragment() {
    /**
     * Holds the navigation arguments; getViewModel reads through this delegate, so they are
     * resolved only on first access.
     */
    private val viewModelDelegate : NavArgsLazy<DialogMemberArgs> = navArgs()
    private var _binding : DialogMemberBinding? = null
    /**
     * Throws a NullPointerException if used before onCreateDialog assigns the binding or after
     * onDestroyView clears it.
     */
    private val binding get() = _binding!!
    /**
     * Assigned in onCreate, which runs before onCreateDialog, so it is set by the time any
     * listener can fire.
     */
    private lateinit var vmActivity : HomeActivityViewModel

    /**
     * Decoded on first access and then reused. A blank argument gives null, so the prefilled
     * fields and the names shown fall back to empty. Text that is not a valid MemberDataV2 makes
     * decodeFromString throw at that first access.
     */
    private val memberData: MemberDataV2? by lazy {
        val m = getViewModel().member
        if (m.isBlank()) null else {
            Json.decodeFromString<MemberDataV2>(m)
        }
    }

    /**
     * Adds a member and keeps the dialog open, so several members can be entered one after
     * another.
     */
    private val createClickListener = View.OnClickListener {
        lifecycleScope.launch {
            val name = binding.editTextName.text.toString().trim()
            val id = binding.editTextID.text.toString().trim()
            val phone = binding.editTextPhone.text.toString().trim()
            val email = binding.editTextEmail.text.toString().trim()

            // Checks run in order (name, then ID, then email), and the first failure stops the
            // coroutine. With both name and ID empty, only the name error appears.
            if (name.isEmpty()) {
                binding.editTextName.error = "Name cannot be empty"
                return@launch
            }

            if (id.isEmpty()) {
                binding.editTextID.error = "ID cannot be empty"
                binding.editTextID.requestFocus()
                return@launch
            }
            if (email.isNotEmpty()) {
                if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    binding.editTextEmail.error = "Invalid email format"
                    return@launch
                }
            }

            // While the request runs, the dialog cannot be cancelled and the form is hidden behind
            // the progress bar.
            isCancelable = false
            binding.dialogContainer.invisible()
            binding.loading.show()
            // run only evaluates its block, so createMember suspends inside this same coroutine on
            // the main dispatcher.
            val response = run {
                createMember(
                    name = name,
                    id = id,
                    phone = phone,
                    email = email
                )
            }
            // A non-null response counts as success: members are recounted for the current
            // collection and date, and the fields are cleared for the next entry.
            response?.let {
                val collectionId = getViewModel().collectionId
                val date = getViewModel().selectedDate.toDate()
                CollectionRepository.instance.countMembers(collectionId, date)

                with(binding){
                    editTextName.setText(null)
                    editTextID.setText(null)
                    editTextPhone.setText(null)
                    editTextEmail.setText(null)
                }

                toast("Student added successfully")
            }
            // Reached on both success and null, so the form always comes back for another entry or
            // a retry.
            isCancelable = true
            binding.loading.gone()
            binding.dialogContainer.show()
        }
    }



    /**
     * An inner class, so it can reach binding, vmActivity and dismiss of the enclosing fragment.
     */
    inner class UpdateClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            lifecycleScope.launch(Dispatchers.Main) {
                // Name and ID may be null here and are checked with isNullOrBlank; phone and email
                // default to "". The values are passed as typed, without trimming.
                val n = binding.editTextName.text?.toString()
                val i = binding.editTextID.text?.toString()
                val p = binding.editTextPhone.text?.toString() ?: ""
                val e = binding.editTextEmail.text?.toString() ?: ""

                if (n.isNullOrBlank()) {
                    binding.editTextName.error = "Name cannot be empty"
                    return@launch
                }

                if (i.isNullOrBlank()) {
                    binding.editTextID.error = "ID cannot be empty"
                    binding.editTextID.requestFocus()
                    return@launch
                }


                isCancelable = false
                binding.dialogContainer.invisible()
                binding.loading.show()

                val result = run {
                    editMember(
                        name = n,
                        id = i,
                        phone = p,
                        email = e
                    )
                }



                // A null result restores the form and cancellation and leaves the dialog open so
                // the user can retry.
                if(result == null){
                    binding.loading.gone()
                    binding.dialogContainer.show()
                    isCancelable = true
                    return@launch
                }

                val id = getViewModel().collectionId
                val studentId = getViewModel().memberId
                val date = getViewModel().selectedDate.toDate()
                // The callback stores the value it receives in the activity's memberInput, so
                // observers of the activity-scoped view model can see it.
                CollectionRepository.instance.updateMember(
                    collectionId = id,
                    memberId = studentId,
                    date = date
                ) {
                    vmActivity.memberInput.value = it
                }
                delay(200)

                toast("Data updated successfully")

                dismiss()
            }
        }
    }

    private val updateClickListener = UpdateClickListener()

    /**
     * Deletes the member named in the arguments after the user confirms in the delete container.
     */
    private val deleteClickListener = View.OnClickListener{
        lifecycleScope.launch{
            isCancelable = false
            binding.deleteDialogContainer.invisible()
            binding.loading.show()
            // Runs on the IO dispatcher. Any exception from deleteMember becomes null, and
            // countMembers runs whether or not the delete succeeded.
            val response = withContext(Dispatchers.IO){
                val id = getViewModel().collectionId
                val memberID = getViewModel().memberId
                val date = getViewModel().selectedDate.toDate()
                val response = try { ApiCall.getService().deleteMember(
                    collectionId = id,
                    memberId =  memberID
                ) } catch (e: Exception) { null }
                CollectionRepository.instance.countMembers(id, date)
                response
            }
            // A delete that failed or that the server refused is reported, and the question stays.
            if (response?.isSuccessful != true) {
                // A null response shows the connection message; a server reply of, say, 404 shows
                // "Error: 404".
                toast(if (response == null) "Please check your internet connection and try again!" else "Error: ${response.code()}")
                isCancelable = true
                binding.loading.gone()
                binding.deleteDialogContainer.show()
                return@launch
            }
            delay(200)
            // The name comes from the decoded argument, not the server; a missing member yields an
            // empty name in the toast.
            val name = this@DialogMember.getMember()?.name
            toast("${(name ?: "").capitalize()} deleted Successfully!")
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflated with no parent because the dialog does not exist yet; the builder attaches it
        // below.
        val root = layoutInflater.inflate(R.layout.dialog_member, null, false)

        // Looks up a view of the layout, failing with its resource name when it is missing
        fun <T : View> requiredView(id: Int): T = root.findViewById<T>(id)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

        // The views are passed in the binding constructor's parameter order. The root must be a
        // FrameLayout, or the cast throws ClassCastException.
        _binding = DialogMemberBinding(
            root as FrameLayout,
            requiredView<MaterialButton>(R.id.buttonCreateMember),
            requiredView<MaterialButton>(R.id.buttonDeleteMember),
            requiredView<MaterialButton>(R.id.buttonDone),
            requiredView<MaterialButton>(R.id.buttonEditMember),
            requiredView<RelativeLayout>(R.id.deleteDialogContainer),
            requiredView<MaterialTextView>(R.id.deleteTitle),
            requiredView<RelativeLayout>(R.id.dialogContainer),
            requiredView<TextInputEditText>(R.id.editTextEmail),
            requiredView<TextInputEditText>(R.id.editTextID),
            requiredView<TextInputEditText>(R.id.editTextName),
            requiredView<TextInputEditText>(R.id.editTextPhone),
            requiredView<MaterialCardView>(R.id.inputLayoutEmail),
            requiredView<MaterialCardView>(R.id.inputLayoutID),
            requiredView<MaterialCardView>(R.id.inputLayoutPhone),
            requiredView<MaterialCardView>(R.id.layoutCard),
            requiredView<ProgressBar>(R.id.loading),
            requiredView<MaterialTextView>(R.id.title)
        )

        // The type argument picks the mode, and any value other than the three constants throws.
        // Each branch shows only the buttons and containers that mode uses.
        when (getViewModel().type) {
            CREATE_DIALOG -> {
                with(binding){
                    buttonCreateMember.setOnClickListener(createClickListener)
                    buttonCreateMember.show()
                    buttonDone.show()
                    buttonDone.setOnClickListener {
                        dismiss()
                    }
                    dialogContainer.show()
                }
            }
            // Prefills the fields from the decoded member; a null member leaves them empty.
            UPDATE_DIALOG -> {
                binding.buttonEditMember
                    .setOnClickListener(updateClickListener)
                with(binding){
                    title.text = "Update Student"

                    val m = getMember()
                    editTextEmail.setText(m?.email)
                    editTextID.setText(m?.localId)
                    editTextName.setText(m?.name)
                    editTextPhone.setText(m?.mobile)

                    buttonEditMember.show()
                    dialogContainer.show()
                }
            }
            DELETE_DIALOG -> {
                with(binding){
                    buttonDeleteMember.setOnClickListener(deleteClickListener)
                    // For a member named "ann", the title reads "Delete Ann?".
                    deleteTitle.text = "Delete ${(getMember()?.name ?: "").capitalize()}?"
                    deleteDialogContainer.show()
                }
            }
            else -> throw IllegalArgumentException("dialog type must be specified")
        }
        // The dialog is built from the manually inflated root, styled with the rounded alert
        // dialog theme.
        return MaterialAlertDialogBuilder(requireActivity(), R.style.MaterialAlertDialog_Rounded)
            .setView(binding.root)
            .create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so this is the same instance the host activity and its other
        // fragments use.
        vmActivity = ViewModelProvider(requireActivity())[HomeActivityViewModel::class.java]
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment stops holding views after they are destroyed; any later binding
        // access throws.
        _binding = null
    }

    fun getViewModel(): DialogMemberArgs {
        return viewModelDelegate.value
    }

    private fun getMember() = memberData

    /**
     * Thin wrappers that hand this fragment and the field values to the suspend helpers.
     */
    private suspend fun createMember(name: String, id: String, phone: String, email: String) =
        createMemberCoroutine(this, name, id, phone, email)

    private suspend fun editMember(name: String, id: String, phone: String, email: String) =
        editMemberCoroutine(this, name, id, phone, email)

    /**
     * Compared against the type argument in onCreateDialog to choose the mode.
     */
    companion object {
        // Dialog types passed through the navigation arguments
        const val UPDATE_DIALOG = 111
        const val DELETE_DIALOG = 333
        const val CREATE_DIALOG = 666
    }
}
