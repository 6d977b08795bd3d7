/*
 * Rebuilds the date picker's navigation arguments from a Bundle, requiring a non-null selectedDate
 * string and throwing IllegalArgumentException when the key is absent or holds null.
 */
package app.ui.datepicker

import android.os.Bundle
import androidx.navigation.NavArgs

data class DatePickerFragmentArgs(
    val selectedDate: String
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DatePickerFragmentArgs {
            // The class loader is set before any get call so that parcelable values in the bundle
            // unparcel with this class's loader.
            bundle.classLoader = DatePickerFragmentArgs::class.java.classLoader
            val __selectedDate : String?
            if (bundle.containsKey("selectedDate")) {
                __selectedDate = bundle.getString("selectedDate")
                if (__selectedDate == null) {
                    throw IllegalArgumentException("Argument \"selectedDate\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"selectedDate\" is missing and does not have an android:defaultValue")
            }
            return DatePickerFragmentArgs(
                __selectedDate
            )
        }
    }
}
