package app.visitor.profile

import android.view.View
import app.ui.binding.ProfileContentTableBinding
import com.obveren.attendance.AttendanceHostData
import com.obveren.attendance.MemberAttendanceDataV2
import com.obveren.attendance.fragments.visitor.profile.VisitorProfileFragment

/**
 * Only phoneNumber and fragment are kept; a tap dials that number.
 */
class ProfileActionClickListener(
    private val phoneNumber: String,
    binding: ProfileContentTableBinding,
    data: AttendanceHostData,
    private val fragment: VisitorProfileFragment,
    memberAttendance: MemberAttendanceDataV2
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // The fragment's dialNumber handles the dialing; this listener only forwards phoneNumber.
        fragment.dialNumber(phoneNumber)
    }
}
