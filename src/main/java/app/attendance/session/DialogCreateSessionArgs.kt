/*
 * Holds the session dialog's navigation arguments and rebuilds them from a Bundle. fromBundle
 * requires collectionId and selectedDate and throws IllegalArgumentException when either key is
 * absent or holds null. isEmptyList and membersCount fall back to false and 0 when their keys are
 * absent.
 */
package app.attendance.session

import android.os.Bundle
import androidx.navigation.NavArgs

data class DialogCreateSessionArgs(
    val collectionId: String,
    val isEmptyList: Boolean = false,
    val selectedDate: String,
    val membersCount: Int = 0
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle : Bundle) : DialogCreateSessionArgs {
            // The class loader is set before any reads so the bundle unparcels its values with
            // this app's classes.
            bundle.classLoader = DialogCreateSessionArgs::class.java.classLoader
            // containsKey is checked before getString because a missing key and a stored null both
            // make getString return null; checking first gives each case its own message.
            if (!bundle.containsKey("collectionId")) {
                throw IllegalArgumentException("Required argument \"collectionId\" is" +
                        " missing and does not have an android:defaultValue")
            }

            val collectionId = bundle.getString("collectionId")
                ?: throw IllegalArgumentException("Argument \"collectionId\" is marked" +
                        " as non-null but was passed a null value.")

            val isEmptyList: Boolean = if(bundle.containsKey("isEmptyList")) {
                bundle.getBoolean("isEmptyList")
            } else false

            if (!bundle.containsKey("selectedDate")) {
                throw IllegalArgumentException("Required argument \"selectedDate\" is" +
                        " missing and does not have an android:defaultValue")
            }

            val selectedDate = bundle.getString("selectedDate")
                ?: throw IllegalArgumentException("Argument \"selectedDate\" is marked" +
                        " as non-null but was passed a null value.")

            val membersCount: Int = if(bundle.containsKey("membersCount")) {
                bundle.getInt("membersCount")
            } else 0

            return DialogCreateSessionArgs(collectionId, isEmptyList, selectedDate, membersCount)
        }
    }
}
