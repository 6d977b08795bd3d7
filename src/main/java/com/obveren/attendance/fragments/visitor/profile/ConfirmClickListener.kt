/*
 * Handles a dialog button click by launching the fragment's postAttendance in the fragment's
 * lifecycle scope, passing the three values fixed at construction.
 */
package com.obveren.attendance.fragments.visitor.profile

import android.content.DialogInterface

import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

/**
 * Confirming posts the host and purpose captured when the listener was built.
 */
internal class ConfirmClickListener(private val fragment: VisitorProfileFragment,
                                    private val meetingWith: String?,
                                    private val meetingWithMember: String?,
                                    private val purposeOfVisit: String?) : DialogInterface.OnClickListener
{
    override fun onClick(dialog: DialogInterface?, which: Int)
    {
        with (fragment) {
            // Both dialog and which are ignored, so any button wired to this listener posts. The
            // coroutine is cancelled if the fragment's lifecycle is destroyed first.
            lifecycleScope.launch { postAttendance(meetingWith, meetingWithMember, purposeOfVisit) }
        }
    }
}
