package app.profile

import android.view.View
import androidx.navigation.fragment.findNavController
import app.attendance.collection.ActionGlobalDirections
import com.obveren.attendance.fragments.profile.ProfileFragment

/**
 * A [View.OnClickListener] instance that directs the user to a UI for viewing the profile image in full-screen.
 */
class ViewPhotoClickListener(private val fragment : ProfileFragment) : View.OnClickListener {

    override fun onClick(view: View?) {
        // The URL is imageBaseUrl with the member's photoUrl appended directly, with no separator
        // added; the member's name is passed as the second argument.
        fragment.findNavController().navigate(
            ActionGlobalDirections.create(
                fragment.imageBaseUrl + fragment.viewModel.memberData.photoUrl,
                fragment.viewModel.memberData.name)
        )
    }
}
