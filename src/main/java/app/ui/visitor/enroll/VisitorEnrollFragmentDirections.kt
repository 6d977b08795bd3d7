/*
 * Builds the NavDirections from the visitor enroll screen to the visitor profile screen, putting
 * its four values into the arguments Bundle under keys equal to the parameter names.
 */
package app.ui.visitor.enroll

import android.os.Bundle
import androidx.navigation.NavDirections
import com.obveren.attendance.R

/**
 * Navigation actions leaving the visitor enroll screen; it is used only through the companion.
 */
class VisitorEnrollFragmentDirections private constructor() {
  private data class ActionVisitorEnrollFragmentToVisitorProfileFragment(
    val collectionId: String,
    val member: String,
    val isAttendanceEnabled: Boolean = false,
    val selectedDate: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_visitorEnrollFragment_to_visitorProfileFragment

    /**
     * A new Bundle is built on each read, and isAttendanceEnabled is always written, as false when
     * the caller leaves the default.
     */
    override val arguments: Bundle
      get() {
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
     * selectedDate follows a defaulted parameter, so keeping the default needs a named argument;
     * for example ("c1", "m1", selectedDate = "d") yields isAttendanceEnabled false.
     */
    fun actionVisitorEnrollFragmentToVisitorProfileFragment(
      collectionId: String,
      member: String,
      isAttendanceEnabled: Boolean = false,
      selectedDate: String
    ): NavDirections =
        ActionVisitorEnrollFragmentToVisitorProfileFragment(collectionId, member, isAttendanceEnabled,
        selectedDate)
  }
}
