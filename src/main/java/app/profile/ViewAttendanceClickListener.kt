package app.profile

import android.view.View
import androidx.navigation.fragment.findNavController
import app.attendance.collection.ActionGlobalDirections
import com.obveren.attendance.fragments.profile.ProfileFragment

/**
 * A [View.OnClickListener] instance that directs the user to a UI for viewing the attendance image in full-screen.
 */
class ViewAttendanceClickListener(private val fragment : ProfileFragment) : View.OnClickListener {

    /**
     * The URL is imageBaseUrl with the member's attendanceUrl appended directly, with no separator
     * added; the member's name is passed as the second argument.
     */
    override fun onClick(view: View?) {
        fragment.findNavController().navigate(
            ActionGlobalDirections.create(
                fragment.imageBaseUrl + fragment.viewModel.memberData.attendanceUrl,
                fragment.viewModel.memberData.name)
        )
    }
}
