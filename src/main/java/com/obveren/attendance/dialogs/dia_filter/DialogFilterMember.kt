/*
 * Lets the user pick which attendance status the member list is filtered by, storing the choice in
 * the shared CollectionRepository singleton instead of returning a result. The filter active when
 * the dialog opens comes in as a navigation argument and is marked with a check icon. Each of the
 * three buttons sets its status and closes the dialog.
 */
package com.obveren.attendance.dialogs.dia_filter

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.navArgs
import app.attendance.collection.CollectionRepository
import app.ui.binding.DialogFilterMemberBinding
import app.dialog.filter.DialogFilterMemberArgs
import app.member.viewmodel.AttendanceStatus
import com.obveren.attendance.utils.show
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.obveren.attendance.R

class DialogFilterMember : DialogFragment()
{
    /**
     * filterType carries the name of an AttendanceStatus constant. It must match a constant's name
     * exactly, or valueOf below throws IllegalArgumentException.
     */
    private val args: DialogFilterMemberArgs by navArgs()
    private var binding: DialogFilterMemberBinding? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
    {
        val binding = DialogFilterMemberBinding.inflate(layoutInflater)
        this.binding = binding

        // Each button writes its status to the repository before dismissing, so whatever observes
        // the repository sees the new filter even though the dialog hands nothing back.
        binding.buttonFilterNone.setOnClickListener {
            CollectionRepository.instance.setFilter(AttendanceStatus.NONE)
            dismiss()
        }
        binding.buttonFilterAbsent.setOnClickListener {
            CollectionRepository.instance.setFilter(AttendanceStatus.ABSENT)
            dismiss()
        }
        binding.buttonFilterPresent.setOnClickListener {
            CollectionRepository.instance.setFilter(AttendanceStatus.PRESENT)
            dismiss()
        }

        // Mark the currently active filter with a check icon
        when (AttendanceStatus.valueOf(args.filterType))
        {
            // All three buttons share the same drawable; only the button for the current filter
            // gets it.
            AttendanceStatus.NONE -> binding.buttonFilterNone.icon = requireContext().getDrawable(R.drawable.check_circle_24px)
            AttendanceStatus.PRESENT -> binding.buttonFilterPresent.icon = requireContext().getDrawable(R.drawable.check_circle_24px)
            AttendanceStatus.ABSENT -> binding.buttonFilterAbsent.icon = requireContext().getDrawable(R.drawable.check_circle_24px)
        }

        binding.dialogContainer.show()

        // The dialog shows only the inflated layout, with no title or buttons of its own.
        return MaterialAlertDialogBuilder(requireActivity(), R.style.MaterialAlertDialog_Rounded)
            .setView(binding.root)
            .create()
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
        // Clearing the reference releases the inflated views once the fragment's view is gone.
        binding = null
    }
}
