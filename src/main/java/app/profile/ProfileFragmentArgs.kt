/*
 * Holds the profile screen's arguments and rebuilds them from a Bundle, checking each key in turn
 * and throwing IllegalArgumentException when a required key is missing or a String key holds null.
 * collectionId, studentData, classId and selectedDate are required. collectionName falls back to
 * an empty string, isAttendanceEnabled to false and member to "nill". These match the constructor
 * defaults, except that the constructor gives collectionName none.
 */
package app.profile

import android.os.Bundle
import androidx.navigation.NavArgs

data class ProfileFragmentArgs(
    val collectionId: String,
    val collectionName: String,
    val studentData: String,
    val classId: String,
    val isAttendanceEnabled: Boolean = false,
    val selectedDate : String,
    val member : String = "nill"
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ProfileFragmentArgs {
      // Points the bundle at this class's loader before any value is read, so values that need
      // unparcelling resolve against the app's classes.
      bundle.classLoader = ProfileFragmentArgs::
          class.java.classLoader
      val __collectionId : String?
      if (bundle.containsKey("collectionId")) {
        __collectionId = bundle.getString("collectionId")
        // A key that is present but maps to null fails here instead of taking a default; every
        // String argument repeats this pattern.
        if (__collectionId == null) {
          throw IllegalArgumentException("Argument \"collectionId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"collectionId\" is missing and does not have an android:defaultValue")
      }
      val __collectionName : String?
      if (bundle.containsKey("collectionName")) {
        __collectionName = bundle.getString("collectionName")
        if (__collectionName == null) {
          throw IllegalArgumentException("Argument \"collectionName\" is marked as non-null but was passed a null value.")
        }
      } else {
        // A missing collectionName becomes an empty string. The constructor has no default for it,
        // so this default exists only when args come through fromBundle.
        __collectionName = ""
      }
      val __studentData : String?
      if (bundle.containsKey("studentData")) {
        __studentData = bundle.getString("studentData")
        if (__studentData == null) {
          throw IllegalArgumentException("Argument \"studentData\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"studentData\" is missing and does not have an android:defaultValue")
      }
      val __classId : String?
      if (bundle.containsKey("classId")) {
        __classId = bundle.getString("classId")
        if (__classId == null) {
          throw IllegalArgumentException("Argument \"classId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"classId\" is missing and does not have an android:defaultValue")
      }
      val __isAttendanceEnabled : Boolean
      if (bundle.containsKey("isAttendanceEnabled")) {
        // There is no null check, because getBoolean returns a primitive; a value of another type
        // under this key reads as false.
        __isAttendanceEnabled = bundle.getBoolean("isAttendanceEnabled")
      } else {
        __isAttendanceEnabled = false
      }
      val __selectedDate: String?
      if(bundle.containsKey("selectedDate")){
        __selectedDate = bundle.getString("selectedDate")
        if(__selectedDate == null){
          throw IllegalArgumentException("Argument \"selectedDate\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"selectedDate\" is missing and does not have an android:defaultValue")
      }
      val __member : String?
      if (bundle.containsKey("member")) {
        __member = bundle.getString("member")
        if (__member == null) {
          throw IllegalArgumentException("Argument \"member\" is marked as non-null but was passed a null value.")
        }
      } else {
        // Uses the same "nill" as the constructor default, so a bundle without member gives the
        // same args as a constructor call that omits it.
        __member = "nill"
      }
      return ProfileFragmentArgs(__collectionId, __collectionName, __studentData, __classId,
          __isAttendanceEnabled, __selectedDate, __member)
    }
  }
}
