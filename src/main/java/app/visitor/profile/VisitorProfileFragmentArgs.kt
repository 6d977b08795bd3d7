/*
 * Holds the four navigation arguments of the visitor profile screen and rebuilds them from a
 * Bundle. fromBundle reads each key in turn: collectionId, member and selectedDate must be present
 * and non-null or an IllegalArgumentException is thrown, while isAttendanceEnabled falls back to
 * false when absent.
 */
package app.visitor.profile

import android.os.Bundle
import androidx.navigation.NavArgs

data class VisitorProfileFragmentArgs(
    val collectionId: String,
    val member: String,
    val isAttendanceEnabled: Boolean = false,
    val selectedDate: String
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): VisitorProfileFragmentArgs {
            // The class loader is set before any read, so unparceling uses the loader that loaded
            // this class.
            bundle.classLoader = VisitorProfileFragmentArgs::class.java.classLoader
            val __collectionId : String?
            if (bundle.containsKey("collectionId")) {
                __collectionId = bundle.getString("collectionId")
                // A key that is present but holds null fails here, apart from a missing key, so
                // the two messages tell the cases apart.
                if (__collectionId == null) {
                    throw IllegalArgumentException("Argument \"collectionId\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"collectionId\" is missing and does not have an android:defaultValue")
            }
            val __member : String?
            if (bundle.containsKey("member")) {
                __member = bundle.getString("member")
                if (__member == null) {
                    throw IllegalArgumentException("Argument \"member\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"member\" is missing and does not have an android:defaultValue")
            }
            val __isAttendanceEnabled : Boolean?
            if (bundle.containsKey("isAttendanceEnabled")) {
                // getBoolean returns false when the stored value is not a Boolean, so a wrong type
                // reads as disabled rather than failing.
                __isAttendanceEnabled = bundle.getBoolean("isAttendanceEnabled")
            } else {
                __isAttendanceEnabled = false
            }
            val __selectedDate : String?
            if (bundle.containsKey("selectedDate")) {
                __selectedDate = bundle.getString("selectedDate")
                if (__selectedDate == null) {
                    throw IllegalArgumentException("Argument \"selectedDate\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"selectedDate\" is missing and does not have an android:defaultValue")
            }
            return VisitorProfileFragmentArgs(__collectionId, __member, __isAttendanceEnabled, __selectedDate)
        }
    }
}
