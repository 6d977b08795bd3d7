/*
 * On a tap, navigates to ActionGlobalDirections.create with the visitor's name and a photo address
 * made by joining the fragment's baseUrl and the visitor's photoUrl as plain strings.
 */
package app.visitor.profile

import android.view.View
import androidx.navigation.fragment.findNavController
import app.attendance.collection.ActionGlobalDirections
import com.obveren.attendance.fragments.visitor.profile.VisitorProfileFragment

class ProfileImageClickListener(
    private val fragment: VisitorProfileFragment
) : View.OnClickListener {

    override fun onClick(view: View?) {
        fragment.findNavController().navigate(
            ActionGlobalDirections.create(fragment.baseUrl + fragment.viewModel.visitorData.photoUrl,
                fragment.viewModel.visitorData.name))
    }
}
