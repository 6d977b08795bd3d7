/*
 * Shows a dialog that lets the user mark attendance as present or absent and passes the choice to
 * the host activity. The view model is taken from the activity in onCreate, so the dialog and the
 * activity share one HomeActivityViewModel. Each button writes an Event wrapping a Presence value
 * to its eventInput and then closes the dialog. The views are looked up by hand in onCreateDialog,
 * and the binding is dropped again in onDestroyView.
 */
package com.obveren.attendance.dialogs.dia_attendance_mark

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.home.state.Event
import app.home.state.HomeActivityViewModel
import app.ui.binding.DialogMarkAttendanceBinding
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textview.MaterialTextView
import com.obveren.attendance.R
import dialog.presence.Presence
import com.obveren.attendance.utils.show

class DialogMarkAttendance : DialogFragment() {

  /**
   * Holds the views only from onCreateDialog until onDestroyView. It is null outside that span.
   */
  private var binding: DialogMarkAttendanceBinding? = null
  /**
   * Set in onCreate, which runs before onCreateDialog, so the click listeners always find it set.
   */
  private lateinit var vmActivityViewModel: HomeActivityViewModel

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    vmActivityViewModel = ViewModelProvider(requireActivity()).get(HomeActivityViewModel::class.java)
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val view = layoutInflater.inflate(R.layout.dialog_mark_attendance, null, false)

    // Looks up a view the layout must contain; a missing one is reported by its resource name
    fun <T : View> findRequired(id: Int): T =
        view.findViewById<T>(id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

    // The layout's root must be a FrameLayout, or this cast throws ClassCastException.
    val binding = DialogMarkAttendanceBinding(
        view as FrameLayout,
        buttonDeleteCollection = findRequired<MaterialButton>(R.id.buttonDeleteCollection),
        buttonMarkAbsent = findRequired<MaterialButton>(R.id.buttonMarkAbsent),
        buttonMarkPresent = findRequired<MaterialButton>(R.id.buttonMarkPresent),
        deleteDialogContainer = findRequired<RelativeLayout>(R.id.deleteDialogContainer),
        deleteTitle = findRequired<MaterialTextView>(R.id.deleteTitle),
        dialogContainer = findRequired<RelativeLayout>(R.id.dialogContainer),
        loading = findRequired<ProgressBar>(R.id.loading),
        title = findRequired<MaterialTextView>(R.id.title)
    )
    this.binding = binding

    binding.buttonMarkPresent.setOnClickListener {
      // The activity receives the choice as an Event on the shared view model, not as a dialog
      // result.
      vmActivityViewModel.eventInput.value = Event(Presence.PRESENT)
      dismiss()
    }

    binding.buttonMarkAbsent.setOnClickListener {
      vmActivityViewModel.eventInput.value = Event(Presence.ABSENT)
      dismiss()
    }

    binding.dialogContainer.show()
    return MaterialAlertDialogBuilder(
        this.requireActivity(), R.style.MaterialAlertDialog_Rounded)
        .setView(binding.root)
        .create()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
  }
}
