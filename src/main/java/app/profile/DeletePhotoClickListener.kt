package app.profile

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.attendance.collection.CollectionRepository
import app.network.ApiCall
import app.network.Resource
import com.obveren.attendance.utils.showToast
import com.obveren.attendance.utils.toApiDate
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.obveren.attendance.MemberPatchData
import com.obveren.attendance.R
import com.obveren.attendance.fragments.profile.ProfileFragment
import kotlinx.coroutines.launch

/**
 * An [View.OnClickListener] implementation that handles the [fragment.binding.buttonDeletePhoto] click event.
 * Asks the user for confirmation, then sets [fragment.binding.buttonDeletePhoto] enabled to false.
 * Launch a coroutine in [fragment.lifecycleScope] and make api call to patch the member, removing the photo.
 * On success reload the member, else show user the error.
 * set [fragment.binding.buttonDeletePhoto] enabled to true once the coroutine completes.
 * @param fragment Parent fragment initiating the click event.
 * @param message message shown in the confirmation dialog.
 */
class DeletePhotoClickListener(
    private val fragment: ProfileFragment,
    private val message: String
) : View.OnClickListener {

    override fun onClick(view: View?) {
        MaterialAlertDialogBuilder(fragment.requireContext(), R.style.MaterialAlertDialog_Rounded)
            .setMessage(message)
            .setPositiveButton("Confirm") { dialog, which ->
                fragment.binding!!.buttonDeletePhoto.isEnabled = false
                //call api
                fragment.lifecycleScope.launch {
                    val result = ApiCall.call("Please check your internet connection and try again.") {
                        ApiCall.apiService().patchMember(
                            fragment.navArgs.collectionId,
                            fragment.viewModel.memberData.memberId,
                            MemberPatchData(removePhoto = true))
                    }
                    // A Loading result is ignored, and the button is re-enabled only by the
                    // completion handler.
                    if (result != Resource.ResourceLoading) {
                        when (result) {
                            is Resource.ResourceSuccess -> CollectionRepository.instance.loadMembers(
                                fragment.navArgs.collectionId,
                                fragment.viewModel.memberData.memberId,
                                fragment.navArgs.selectedDate.toApiDate()
                            ) {
                                //set this value in view model, update object that is observed by this fragment.
                                fragment.vmActivityViewModel.memberInput.value = it
                            }
                            is Resource.ResourceError.ApiResultMessage -> fragment.showToast(result.message)
                            is Resource.ResourceError.ApiResultError -> fragment.showToast(result.message)
                            else -> {}
                        }
                    }
                }.invokeOnCompletion {
                    // Runs whether the coroutine completes, fails or is cancelled, so the button
                    // does not stay disabled while its view still exists.
                    fragment.binding?.buttonDeletePhoto?.isEnabled = true
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }


}
