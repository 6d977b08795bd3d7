package com.obveren.attendance.fragments.visitor.profile

import android.content.DialogInterface

import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

/**
 * Confirming posts the camera id and coordinates captured when the listener was built.
 */
internal class ConfirmClickListener(private val attendanceClick: AttendanceClickCoroutine,
                                    private val cameraId: String,
                                    private val latitude: String,
                                    private val longitude: String) : DialogInterface.OnClickListener
{
    override fun onClick(dialog: DialogInterface?, which: Int)
    {
        with (attendanceClick.fragment) {
            // The post runs in the fragment's lifecycleScope and is cancelled when that lifecycle
            // is destroyed.
            lifecycleScope.launch { postAttendance(cameraId, latitude, longitude) }
        }
    }
}
