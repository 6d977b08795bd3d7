package com.obveren.attendance.fragments.visitor.profile

import android.content.DialogInterface
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.obveren.attendance.CollectionConfigData
import com.obveren.attendance.MemberDataV2
import com.obveren.attendance.R
import app.attendance.collection.CollectionRepository
import app.visitor.profile.ProfileState
import app.network.ApiCall as InputCall
import app.network.Resource.ResourceError.ApiResultError
import app.network.Resource.ResourceError.ApiResultMessage
import app.network.Resource.ResourceSuccess
import com.obveren.attendance.utils.currentTime as timestamp
import com.obveren.attendance.utils.isNotNull
import com.obveren.attendance.utils.isNull
import com.obveren.attendance.utils.showToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class VisitorProfileFragment : VisitorProfileViewBinding() {

    private inner class DeleteConfirmListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int)
        {
            lifecycleScope.launch {
                val result = InputCall.execute("Please check your internet connection and try again.") {
                    InputCall.service().deleteMember(profileState.memberId, viewModel.visitorData.documentId)
                }
                when (result)
                {
                    is ResourceSuccess -> {
                        // The request suspends, so the fragment may have been detached by the time
                        // it returns; toasts and navigation run only while it is still added.
                        if (isAdded) {
                            // The count refresh runs before leaving the screen and its result is
                            // ignored.
                            InputCall.execute("") {
                                CollectionRepository.getInstance().countMembers(profileState.memberId, normalizePhone(profileState.mobile))
                            }
                            showToast(viewModel.visitorData.name + " deleted!")
                            findNavController().navigateUp()
                        }
                    }
                    is ApiResultMessage -> {
                        if (isAdded) {
                            showToast(result.message)
                        }
                    }
                    is ApiResultError -> {
                        if (isAdded)
                        {
                            showToast(result.message)
                        }
                    }
                }
            }
        }
    }

    private inner class AttendanceClickListener : View.OnClickListener {
        override fun onClick(view: View?)
        {
            // Taps are ignored while loading, so a second submit cannot start.
            if (viewModel.isLoading) {
                return
            }

            val configs = activityViewModel.configs.value

            if (configs is ResourceSuccess && configs.data.data.isNotNull()) {

                val jobAttendanceSubmit: Job = lifecycleScope.launch(Dispatchers.Main) {
                    val configData = configs.data.data as CollectionConfigData
                    binding.buttonAttendance.isEnabled = false

                    val hostName: String? = searchedMember?.name
                    val hostID: String? = searchedMember?.memberId
                    val purposeOfVisit: String? = searchQuery

                    // The host and purpose checks apply only in the Loading state; any other state
                    // posts straight away.
                    if (viewModel.visitorState.value == ProfileState.Loading) {
                        // A null visitorMode counts as off, and a null hostOptional does not count
                        // as required.
                        if (true == configData.visitorMode && configData.hostOptional == false) {
                            if (configData.purposeConfig?.isEnabled == true
                                && purposeOfVisit.isNullOrBlank()) {
                                showToast("Purpose of visit is required")
                                return@launch
                            }
                            // With no searched member, posting is left to the dialog's Okay
                            // listener; Cancel posts nothing.
                            if (null == searchedMember) {

                                MaterialAlertDialogBuilder(requireContext(), R.style.MaterialAlertDialog_Rounded).setTitle("Clock In without host?")
                                    .setPositiveButton("Okay", ConfirmClickListener(this, hostName, hostID, purposeOfVisit))
                                    .setNegativeButton("Cancel", null).show()

                                return@launch
                            } else {
                                // Returning here keeps the request from being posted a second time
                                // by the call at the end of the block.
                                postAttendance(hostName, hostID, purposeOfVisit)
                                return@launch
                            }
                        } else {

                            if (configData.hostOptional == false && hostName.isNullOrEmpty()) {
                                showToast("Host name is required!")

                                return@launch
                            }
                            if (configData.purposeConfig?.isEnabled == true && purposeOfVisit.isNullOrBlank()) {

                                showToast("Purpose of visit is required")

                                return@launch
                            }
                        }
                    }
                    postAttendance(hostName, hostID, purposeOfVisit)
                }

                // This runs on every outcome, including early returns and cancellation, so the
                // button never stays disabled; the binding is touched only while the fragment is
                // still added.
                jobAttendanceSubmit.invokeOnCompletion { _ ->
                    if (isAdded) {
                        binding.buttonAttendance.isEnabled = true
                    }
                }
            } else {
                showToast("Unexpected Error. Please try again.")
            }
        }
    }

    private suspend fun AttendanceSubmitCoroutine()
    {
        // coroutineScope waits for the launched UI child, so this returns only after the toast and
        // navigation.
        coroutineScope {
            CollectionRepository.getInstance().loadMembers(profileState.memberId, viewModel.visitorData.documentId, timestamp()) { result: MemberDataV2? ->
                launch(Dispatchers.Main) {
                    if (result.isNull()) {
                        showToast("Error: Failed to get MemberData")
                    } else {
                        // Any state other than Success is reported as a clock-in.
                        if (viewModel.visitorState.value != ProfileState.Success) {
                            showToast("Clock-in successful!")
                        } else {
                            showToast("Clock-out successful!")
                        }
                        // The result is published to the activity view model before navigating up.
                        activityViewModel.memberInput.value = result
                        findNavController().navigateUp()
                    }
                }
            }
        }
    }

}
