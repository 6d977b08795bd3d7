/*
 * Reads the sort type for the sort-member dialog out of a navigation Bundle; fromBundle throws
 * IllegalArgumentException when sortType is absent or null, so a returned DialogSortMemberArgs
 * always holds a string.
 */
package app.nav.sortmember

import android.os.Bundle
import androidx.navigation.NavArgs

data class DialogSortMemberArgs(
        val sortType: String
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DialogSortMemberArgs {
            bundle.classLoader = DialogSortMemberArgs::class.java.classLoader
            val __sortType : String?
            if (bundle.containsKey("sortType")) {
                // A non-String value under this key also reads as null and is rejected.
                __sortType = bundle.getString("sortType")
                if (__sortType == null) {
                    throw IllegalArgumentException("Argument \"sortType\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"sortType\" is missing and does not have an android:defaultValue")
            }
            return DialogSortMemberArgs(sortType = __sortType)
        }
    }
}
