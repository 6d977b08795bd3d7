package g.a.a.attendance.map

import android.os.Bundle
import androidx.navigation.NavDirections
import com.obveren.attendance.R

/**
 * The one action leaving the map: a member's profile, opened from a marker's info window.
 */
class MemberMapFragmentDirections private constructor() {
    private data class ActionMemberMapFragmentToProfileFragment(
        val collectionId: String,
        val collectionName: String,
        val studentData: String,
        val classId: String,
        val isAttendanceEnabled: Boolean,
        val selectedDate: String,
        val member: String
    ) : NavDirections {
        override val actionId: Int
            get() = R.id.action_memberMapFragment_to_profileFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("collectionId", this.collectionId)
                result.putString("collectionName", this.collectionName)
                result.putString("studentData", this.studentData)
                result.putString("classId", this.classId)
                result.putBoolean("isAttendanceEnabled", this.isAttendanceEnabled)
                result.putString("selectedDate", this.selectedDate)
                result.putString("member", this.member)
                return result
            }
    }

    companion object {
        fun actionMemberMapFragmentToProfileFragment(
            collectionId: String,
            collectionName: String,
            studentData: String,
            classId: String,
            isAttendanceEnabled: Boolean,
            selectedDate: String,
            member: String
        ): NavDirections = ActionMemberMapFragmentToProfileFragment(collectionId, collectionName,
            studentData, classId, isAttendanceEnabled, selectedDate, member)
    }
}
