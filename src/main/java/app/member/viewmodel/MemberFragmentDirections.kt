/*
 * Builds the two navigation actions that leave the member screen, each a NavDirections pairing an
 * action id with a Bundle of arguments. Callers can only go through the companion factory
 * functions, because the constructor and both implementing classes are private. Each read of
 * arguments builds a new Bundle, so changing a returned Bundle does not alter the action.
 */
package app.member.viewmodel

import android.os.Bundle
import androidx.navigation.NavDirections
import com.obveren.attendance.R

class MemberFragmentDirections private constructor() {
  private data class ActionMemberFragmentToDialogMember(
    val collectionId: String,
    val selectedDate: String,
    val type: Int,
    val memberId: String,
    val member: String
  ) : NavDirections {
    override val actionId: Int
      get() = R.id.action_memberFragment_to_dialogMember

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("collectionId", this.collectionId)
        result.putString("selectedDate", this.selectedDate)
        // type is stored as an Int and every other value as a String, so the receiving side must
        // read each key with the matching typed getter.
        result.putInt("type", this.type)
        result.putString("memberId", this.memberId)
        result.putString("member", this.member)
        return result
      }
  }

  /**
   * The map screen's profile action reuses this Bundle. These keys therefore define the profile
   * arguments for both routes, and renaming one changes both.
   */
  private data class ActionStudentToProfile(
    val collectionId: String,
    val collectionName: String,
    val studentData: String,
    val classId: String,
    val isAttendanceEnabled: Boolean,
    val selectedDate: String,
    val member: String
  ) : NavDirections {
    override val actionId: Int
      get() = R.id.action_memberFragment_to_profileFragment

    override val arguments: Bundle
      get() = Bundle().apply {
        putString("collectionId", collectionId)
        putString("collectionName", collectionName)
        putString("studentData", studentData)
        putString("classId", classId)
        // isAttendanceEnabled is the only Boolean in this Bundle.
        putBoolean("isAttendanceEnabled", isAttendanceEnabled)
        putString("selectedDate", selectedDate)
        putString("member", member)
      }
  }

  companion object {
    fun actionMemberFragmentToDialogMember(
      collectionId: String,
      selectedDate: String,
      type: Int,
      memberId: String,
      member: String
    ): NavDirections = ActionMemberFragmentToDialogMember(collectionId, selectedDate, type,
        memberId, member)

    fun actionStudentToProfile(
      collectionId: String,
      collectionName: String,
      studentData: String,
      classId: String,
      isAttendanceEnabled: Boolean,
      selectedDate: String,
      member: String
    ): NavDirections = ActionStudentToProfile(collectionId, collectionName, studentData, classId,
        isAttendanceEnabled, selectedDate, member)
  }
}
