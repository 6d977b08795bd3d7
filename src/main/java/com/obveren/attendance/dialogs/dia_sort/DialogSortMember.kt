/*
 * Shows a rounded Material alert dialog where the user picks whether members are sorted by ID or
 * by name. onCreateDialog inflates the layout and looks up each required view, throwing a
 * NullPointerException that names any missing resource, then wraps them in a SortMemberBinding.
 * The sortType navigation argument decides which button carries the check icon. Each button's
 * listener stores its MemberField in the shared CollectionRepository and closes the dialog.
 */
package com.obveren.attendance.dialogs.dia_sort

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.navArgs
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textview.MaterialTextView
import com.obveren.attendance.R
import app.attendance.collection.CollectionRepository
import app.ui.binding.SortMemberBinding
import app.nav.sortmember.DialogSortMemberArgs
import app.member.viewmodel.MemberField
import com.obveren.attendance.utils.show as makeVisible

class DialogSortMember : DialogFragment() {

    /**
     * Set in onCreateDialog and cleared in onDestroyView, so it is null outside that span.
     */
    private var binding: SortMemberBinding? = null
    private val args: DialogSortMemberArgs by navArgs()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = layoutInflater.inflate(R.layout.dialog_sort_member, null, false)
        val buttonID = view.findViewById<MaterialButton>(R.id.buttonID) ?: throw missingView(view, R.id.buttonID)
        val buttonName = view.findViewById<MaterialButton>(R.id.buttonName) ?: throw missingView(view, R.id.buttonName)
        val root = view as RelativeLayout
        val layoutCard = view.findViewById<MaterialCardView>(R.id.layoutCard) ?: throw missingView(view, R.id.layoutCard)
        val title = view.findViewById<MaterialTextView>(R.id.title) ?: throw missingView(view, R.id.title)
        // the root layout also serves as the dialog container
        binding = SortMemberBinding(root, buttonID, buttonName, root, layoutCard, title)

        return with(binding!!) {

            buttonID.setOnClickListener(SortOptionClickListener(0, this@DialogSortMember))
            buttonName.setOnClickListener(SortOptionClickListener(1, this@DialogSortMember))

            // valueOf throws IllegalArgumentException when sortType is not the exact name of a
            // MemberField constant. Ordinal 0 puts the check icon on buttonName and ordinal 1 on
            // buttonID; any other ordinal marks neither button.
            when (MemberField.valueOf(args.sortType).ordinal) {
                0 -> buttonName.icon = requireContext().getDrawable(R.drawable.check_circle_24px)
                1 -> buttonID.icon = requireContext().getDrawable(R.drawable.check_circle_24px)
            }

            dialogContainer.makeVisible()

            with(MaterialAlertDialogBuilder(requireActivity(), R.style.MaterialAlertDialog_Rounded)) {
                setView(root)
                create()
            }
        }
    }

    /**
     * Returns the exception rather than throwing it, so each lookup can throw it after the elvis
     * operator.
     */
    private fun missingView(view: View, id: Int) =
        NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(id)))

    /**
     * A fixed index picks the sort field: 0 stores MemberField.ID and 1 stores MemberField.NAME,
     * each followed by dismissing the owning dialog. onCreateDialog only creates it with those two
     * indices.
     */
    private class SortOptionClickListener(private val index: Int, private val dialog: DialogSortMember): View.OnClickListener {

        override fun onClick(view: View) {
            when (index) {
                0 -> {
                    CollectionRepository.instance.setSort(MemberField.ID)
                    dialog.dismiss()
                }
                1 -> {
                    CollectionRepository.instance.setSort(MemberField.NAME)
                    dialog.dismiss()
                }
                else -> throw NullPointerException()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView(); binding = null
    }
}
