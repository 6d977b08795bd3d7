/*
 * Routes clicks on the visitor profile screen to one of four actions chosen by kind, each run
 * against owner cast to VisitorProfileFragment: dialing the visitor, opening member search, taking
 * a photo, or showing verification options. Kinds 0, 2 and 3 do nothing while the view model
 * reports loading, while kind 1 always runs. Any other kind throws.
 */
package com.obveren.attendance.fragments.visitor.profile

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View

import androidx.core.content.ContextCompat

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.obveren.attendance.R
import com.obveren.attendance.activities.search.SearchActivity

internal class VisitorProfileClickListener(private val kind: Int, private val owner: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                with (owner as VisitorProfileFragment) {
                    if (!viewModel.isLoading()) {
                        // If the visitor has no mobile number, the click is dropped silently.
                        val number: String = viewModel.visitorData.mobile ?: return
                        dialNumber(number)
                    }
                }
            }
            1 -> {
                with (owner as VisitorProfileFragment) {
                    // Android returns 5235 as the request code with the search result, so the
                    // result handler must check for the same value.
                    startActivityForResult(Intent(requireContext(), SearchActivity::class.java), 5235, null)
                }
            }
            2 -> {
                with (owner as VisitorProfileFragment) {
                    if (!viewModel.isLoading()) {
                        // The camera opens only when both storage and camera are granted. If
                        // either is missing, both are requested again under code 2356.
                        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            dispatchTakePictureIntent()
                        } else {
                            requestPermissions(arrayOf(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA), 2356)
                        }
                    }
                }
            }
            3 -> {
                with (owner as VisitorProfileFragment) {
                    if (!viewModel.isLoading()) {
                        val materialAlertDialog: MaterialAlertDialogBuilder = MaterialAlertDialogBuilder(view.context, R.style.MaterialAlertDialog_Rounded)
                            .setMessage(R.string.verification_options_message)
                            .setPositiveButton("Okay", null)
                        materialAlertDialog.create().show()
                    }
                }
            }
            else -> throw NullPointerException()
        }
    }
}
