/*
 * Describes the navigation action from the visitor screen to a visitor profile screen. The outer
 * class and the action type are both private, so the companion factory is the only way to get one.
 * It stores the four values, and the arguments getter packs them into a Bundle under fixed keys
 * that the destination must read by the same names.
 */
package app.visitor

import android.os.Bundle
import androidx.navigation.NavDirections
import com.obveren.attendance.R

class VisitorFragmentDirections private constructor() {
  private data class ActionVisitorFragmentToVisitorProfileFragment(
    val collectionId: String,
    val member: String,
    val isAttendanceEnabled: Boolean = false,
    val selectedDate: String
  ) : NavDirections {
    /**
     * Ties this action to its entry in the navigation graph resources.
     */
    override val actionId: Int = R.id.action_visitorFragment_to_visitorProfileFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override val arguments: Bundle
      get() {
        // A new Bundle is built on every read, so a caller that changes it leaves the action
        // untouched.
        val __result = Bundle()
        __result.putString("collectionId", this.collectionId)
        __result.putString("member", this.member)
        __result.putBoolean("isAttendanceEnabled", this.isAttendanceEnabled)
        __result.putString("selectedDate", this.selectedDate)
        return __result
      }
  }

  companion object {
    /**
     * selectedDate follows a defaulted parameter, so a caller that leaves isAttendanceEnabled at
     * false must pass selectedDate by name.
     */
    fun actionToVisitorProfile(
      collectionId: String,
      member: String,
      isAttendanceEnabled: Boolean = false,
      selectedDate: String
    ): NavDirections =
        ActionVisitorFragmentToVisitorProfileFragment(collectionId, member, isAttendanceEnabled,
        selectedDate)
  }
}
