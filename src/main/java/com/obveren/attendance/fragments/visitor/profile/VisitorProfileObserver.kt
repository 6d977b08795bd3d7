package com.obveren.attendance.fragments.visitor.profile

import android.widget.ArrayAdapter

import androidx.lifecycle.Observer

import com.obveren.attendance.CollectionConfigData
import com.obveren.attendance.MemberDataV2
import com.obveren.attendance.R

import app.network.ApiCall
import app.network.ApiResult
import app.network.Resource
import app.visitor.profile.ProfileState
import app.visitor.profile.VisitorProfileItemClickListener
import g.d.b.b.a

/**
 * One observer class serves four sources, picked by kind; owner must be a VisitorProfileFragment,
 * and each kind casts value to its own type.
 */
internal class VisitorProfileObserver<T>(private val kind: Int, private val owner: Any) : Observer<T> {
    override fun onChanged(value: T?) {
        when (kind) {
            0 -> {
                val state = value as ProfileState?
                with (owner as VisitorProfileFragment) {
                    val failure: ProfileState.Failure = ProfileState.Failure
                    val success: ProfileState.Success = ProfileState.Success

                    // Kind 0 changes nothing unless the collection config has loaded and its
                    // result passes apiResultSuccess; otherwise the state change is dropped.
                    val collectionData = vmActivityViewModel.collectionConfig.value
                    if (collectionData is Resource.ResourceSuccess) {
                        if (ApiCall.apiResultSuccess((collectionData.result as ApiResult<*>).data)) {
                            // A null state matches no branch, so the views keep their current
                            // setup.
                            when (state) {
                                is ProfileState.Loading -> {
                                    searchQuery = null
                                    searchedMember = null

                                    binding.editTextMemberName.isEnabled = false
                                    binding.locationButton.setOnClickListener(onLocationClick)
                                    a.u(binding.layoutMember)
                                    binding.buttonAttendance.text = clockInLabel
                                    a.u(binding.buttonAttendance)
                                }
                                // Success and Failure are compared by equality rather than by type
                                // check.
                                success -> {
                                    a.o(binding.layoutMember)
                                    a.o(binding.layoutPurposeDropdown)

                                    binding.buttonAttendance.text = clockOutLabel
                                    a.u(binding.buttonAttendance)
                                }
                                failure -> {
                                    a.o(binding.buttonAttendance)
                                    a.o(binding.layoutMember)
                                }
                            }

                            // Throws ClassCastException if the successful result's data is not a
                            // CollectionConfigData.
                            val data: CollectionConfigData = (collectionData.result as ApiResult<*>).data as CollectionConfigData

                            // This second pass runs after the one above and reads the view model's
                            // current state, so where both touch the same view, these calls win.
                            val visitorState = viewModel.visitorLiveData.value
                            when (visitorState) {
                                is ProfileState.Loading -> {
                                    // Member Field
                                    if (data.isMemberRequired == true) {
                                        a.o(binding.layoutMember)
                                    } else {
                                        a.u(binding.layoutMember)
                                    }

                                    // Purposes
                                    if (data.purposes?.isEnabled == true && data.purposes.options.isNotEmpty()) {
                                        a.u(binding.layoutPurposeDropdown)
                                        val adapter: ArrayAdapter<String> = ArrayAdapter(requireContext(), R.layout.list_item, data.purposes.options)
                                        binding.purposeDropdown.setAdapter(adapter)
                                        binding.purposeDropdown.setOnItemClickListener(
                                            VisitorProfileItemClickListener(this, data.purposes.options))
                                    } else {
                                        a.o(binding.layoutPurposeDropdown)
                                    }
                                }
                                success -> {
                                    a.o(binding.layoutPurposeDropdown)
                                    a.o(binding.layoutMember)
                                }
                                failure -> {
                                    a.o(binding.layoutPurposeDropdown)
                                    a.o(binding.layoutMember)
                                    a.o(binding.buttonAttendance)
                                }
                            }
                        }
                    }
                }
            }
            1 -> {
                val resource = value as Resource<*>?

                with (owner as VisitorProfileFragment) {
                    when (resource) {
                        is Resource.ResourceSuccess -> {
                            bindProfile()
                        }
                        is Resource.Error.ApiResultMessage -> {
                            // Other resource types, and null, are ignored here.
                            a.y1(this, resource.message, 0, 2)
                        }
                        is Resource.Error.ApiResultError -> {
                            a.y1(this, resource.message, 0, 2)
                        }
                    }
                }
            }
            2 -> {
                // Null values are skipped, so clearing mutableUploadResult below does not re-enter
                // this branch.
                val resource = value as Resource<*>? ?: return

                with (owner as VisitorProfileFragment) {
                    // Idle marks the activity as having no data and comes before any success or
                    // error handling.
                    if (resource == Resource.ApiResultIdle) {
                        vmActivityViewModel.hasData = false
                        a.u(binding.progressbar)
                    } else {
                        when (resource) {
                            is Resource.ResourceSuccess -> {
                                val member = (resource.result as ApiResult<*>).data as MemberDataV2
                                vmActivityViewModel.memberInput.i(member)
                            }
                            is Resource.Error.ApiResultMessage -> {
                                // Codes 482, 480 and 401 get fixed messages; any other code shows
                                // the message from the resource.
                                val message = when (resource.code) {
                                    482 -> "Max profile upload limit reached."
                                    480 -> "No face found in profile picture."
                                    401 -> "Invalid token, Please login again."
                                    else -> resource.message
                                }
                                a.u1(this, message, -65536, 1)
                                // On failure the profile image goes back to the placeholder.
                                binding.profileImage.setImageResource(R.drawable.ic_user)
                            }
                            is Resource.Error.ApiResultError -> {
                                a.u1(this, resource.message, -65536, 1)
                                binding.profileImage.setImageResource(R.drawable.ic_user)
                            }
                        }

                        // Every non-idle resource reaches here, including ones matched by no
                        // branch above.
                        vmActivityViewModel.hasData = true
                        a.o(binding.progressbar)
                        // Clears the upload result after handling so it is not handled again; null
                        // is ignored at the top of this branch.
                        viewModel.mutableUploadResult.i(null)
                    }
                }
            }
            3 -> {
                // Null is ignored, so clearing memberInput below does not run this again.
                val member = value as MemberDataV2? ?: return

                with (owner as VisitorProfileFragment) {
                    viewModel.visitorData = member
                    bindProfile()
                    vmActivityViewModel.memberInput.i(null)
                }
            }
            else -> throw NullPointerException()
        }
    }
}
