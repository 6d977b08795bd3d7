/*
 * Applies LiveData updates to the visitor profile fragment, with kind choosing one of four
 * handlers and owner cast to VisitorProfileFragment in each. Kind 0 sets which member, purpose and
 * attendance controls are visible, from the observed profile state and the view model's
 * visitorState, but only once the activity view model's configs hold loaded data. Kind 1 shows the
 * profile or an error toast, kind 2 drives the photo upload progress and errors, and kind 3
 * applies a picked member to the profile. Kinds 2 and 3 return early on null and post null to a
 * view model field after handling a value.
 */
package com.obveren.attendance.fragments.visitor.profile

import android.graphics.Color
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.lifecycle.Observer

import com.obveren.attendance.CollectionConfigData
import com.obveren.attendance.MemberDataV2
import com.obveren.attendance.R

import app.network.ApiCall
import app.network.ApiResult
import app.network.Resource
import app.visitor.profile.ProfileState
import app.visitor.profile.VisitorProfileItemClickListener
import com.obveren.attendance.utils.gone
import com.obveren.attendance.utils.isNotNull
import com.obveren.attendance.utils.show
import com.obveren.attendance.utils.showColoredToast
import com.obveren.attendance.utils.showToast

internal class VisitorProfileObserver<T>(private val kind: Int, private val owner: Any) : Observer<T> {
    override fun onChanged(value: T) {
        when (kind) {
            0 -> {
                val state = value as ProfileState?
                with (owner as VisitorProfileFragment) {
                    val failure: ProfileState.Failure = ProfileState.Failure
                    val success: ProfileState.Success = ProfileState.Success

                    val collectionData = vmActivityViewModel.configs.value
                    // Until configs load successfully with non-null data, state changes are
                    // dropped and the controls keep whatever visibility they had.
                    if (collectionData is Resource.ResourceSuccess) {
                        if (collectionData.data.data.isNotNull()) {
                            // This first pass reacts to the observed state. The second pass below
                            // reads visitorState and runs afterwards, so its hide calls win. For
                            // example, if the observed state is Loading and disableHostSelection
                            // is true, layoutMember is shown here and hidden again below.
                            when (state) {
                                is ProfileState.Loading -> {
                                    // Entering Loading forgets the previously chosen purpose and
                                    // searched member.
                                    selectedPurpose = null
                                    searchedMember = null

                                    binding.editTextMemberName.isEnabled = false
                                    binding.locationButton.setOnClickListener(onLocationClick)
                                    binding.layoutMember.show()
                                    binding.buttonAttendance.text = clockInLabel
                                    binding.buttonAttendance.show()
                                }
                                // Success and Failure are compared by equality with the single
                                // objects held above, while Loading is matched by type.
                                success -> {
                                    binding.layoutMember.gone()
                                    binding.layoutPurposeDropdown.gone()

                                    binding.buttonAttendance.text = clockOutLabel
                                    binding.buttonAttendance.show()
                                }
                                failure -> {
                                    binding.buttonAttendance.gone()
                                    binding.layoutMember.gone()
                                }
                                else -> {}
                            }

                            val data: CollectionConfigData = collectionData.data.data as CollectionConfigData

                            val visitorState = viewModel.visitorState.value
                            when (visitorState) {
                                is ProfileState.Loading -> {
                                    // Member Field
                                    if (data.disableHostSelection == true) {
                                        binding.layoutMember.gone()
                                    } else {
                                        binding.layoutMember.show()
                                    }

                                    // Purposes
                                    if (data.purposeOfVisit?.enabled == true && data.purposeOfVisit.options.isNotEmpty()) {
                                        binding.layoutPurposeDropdown.show()
                                        val adapter: ArrayAdapter<String> = ArrayAdapter(requireContext(), R.layout.list_item, data.purposeOfVisit.options)
                                        binding.purposeDropdown.setAdapter(adapter)
                                        // The listener gets the same options list as the adapter,
                                        // so positions index the same entries.
                                        binding.purposeDropdown.setOnItemClickListener(
                                            VisitorProfileItemClickListener(this, data.purposeOfVisit.options))
                                    } else {
                                        binding.layoutPurposeDropdown.gone()
                                    }
                                }
                                success -> {
                                    binding.layoutPurposeDropdown.gone()
                                    binding.layoutMember.gone()
                                }
                                failure -> {
                                    binding.layoutPurposeDropdown.gone()
                                    binding.layoutMember.gone()
                                    binding.buttonAttendance.gone()
                                }
                                else -> {}
                            }
                        }
                    }
                }
            }
            1 -> {
                val resource = value as Resource<*>?

                with (owner as VisitorProfileFragment) {
                    // Both error shapes show their message as a plain toast. Other states leave
                    // the screen unchanged.
                    when (resource) {
                        is Resource.ResourceSuccess -> {
                            showVisitorProfile()
                        }
                        is Resource.ResourceError.ApiResultMessage -> {
                            showToast(resource.message)
                        }
                        is Resource.ResourceError.ApiResultError -> {
                            showToast(resource.message)
                        }
                        else -> {}
                    }
                }
            }
            2 -> {
                val resource = value as Resource<*>? ?: return

                with (owner as VisitorProfileFragment) {
                    // Idle marks an upload in progress: hasDate goes false and the spinner stays
                    // visible until a non-idle result arrives.
                    if (resource == Resource.ApiResultIdle) {
                        vmActivityViewModel.hasDate = false
                        binding.progressbar.show()
                    } else {
                        when (resource) {
                            is Resource.ResourceSuccess -> {
                                // A successful upload carries an ApiResult whose data is the
                                // updated member, which is forwarded through memberInput rather
                                // than applied here.
                                val member = (resource.data as ApiResult<*>).data as MemberDataV2
                                vmActivityViewModel.memberInput.postValue(member)
                            }
                            is Resource.ResourceError.ApiResultMessage -> {
                                // Known codes get a fixed message, and any other code uses the
                                // resource's own message. For example, code 480 shows the no-face
                                // message in a long red toast, and the photo reverts to the
                                // placeholder.
                                val message = when (resource.code) {
                                    482 -> "Max profile upload limit reached."
                                    480 -> "No face found in profile picture."
                                    401 -> "Invalid token, Please login again."
                                    else -> resource.message
                                }
                                showColoredToast(message, Color.RED, Toast.LENGTH_LONG)
                                binding.imageStudentProfile.setImageResource(R.drawable.ic_user)
                            }
                            is Resource.ResourceError.ApiResultError -> {
                                showColoredToast(resource.message, Color.RED, Toast.LENGTH_LONG)
                                binding.imageStudentProfile.setImageResource(R.drawable.ic_user)
                            }
                            else -> {}
                        }

                        // These lines run for every non-idle result, including ones no branch
                        // matched. Posting null afterwards clears the upload result, and a null
                        // delivered here returns before doing any work.
                        vmActivityViewModel.hasDate = true
                        binding.progressbar.gone()
                        viewModel.mutableUploadResult.postValue(null)
                    }
                }
            }
            3 -> {
                // A null member, such as the one posted back below, is ignored.
                val member = value as MemberDataV2? ?: return

                with (owner as VisitorProfileFragment) {
                    viewModel.visitorData = member
                    showVisitorProfile()
                    // Clearing memberInput after use keeps the same member from being applied
                    // again.
                    vmActivityViewModel.memberInput.postValue(null)
                }
            }
            else -> throw NullPointerException()
        }
    }
}
