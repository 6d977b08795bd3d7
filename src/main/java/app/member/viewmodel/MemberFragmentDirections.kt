package app.member.viewmodel

import android.os.Bundle
import androidx.navigation.NavDirections
import com.obveren.attendance.R

class MemberFragmentDirections private constructor() {
  /**
   * The bundle keys must match the argument names the dialog destination reads.
   */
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
        // type is stored as an Int, while every other argument is a string.
        result.putInt("type", this.type)
        result.putString("memberId", this.memberId)
        result.putString("member", this.member)
        return result
      }
  }

  companion object {
    /**
     * Returns the interface type so that callers depend only on NavDirections.
     */
    fun actionMemberFragmentToDialogMember(
      collectionId: String,
      selectedDate: String,
      type: Int,
      memberId: String,
      member: String
    ): NavDirections = ActionMemberFragmentToDialogMember(collectionId, selectedDate, type,
        memberId, member)
  }
}
