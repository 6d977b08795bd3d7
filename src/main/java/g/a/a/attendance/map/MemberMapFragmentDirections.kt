package g.a.a.attendance.map

import androidx.navigation.NavDirections
import app.member.viewmodel.MemberFragmentDirections
import com.obveren.attendance.R

/**
 * The one action leaving the map: a member's profile, opened from a marker's info window, with the
 * member list's profile arguments.
 */
class MemberMapFragmentDirections private constructor() {
    companion object {
        fun actionMemberMapFragmentToProfileFragment(
            collectionId: String,
            collectionName: String,
            studentData: String,
            classId: String,
            isAttendanceEnabled: Boolean,
            selectedDate: String,
            member: String
        ): NavDirections = object : NavDirections {
            override val actionId = R.id.action_memberMapFragment_to_profileFragment
            override val arguments = MemberFragmentDirections.actionStudentToProfile(collectionId, collectionName,
                studentData, classId, isAttendanceEnabled, selectedDate, member).arguments
        }
    }
}
