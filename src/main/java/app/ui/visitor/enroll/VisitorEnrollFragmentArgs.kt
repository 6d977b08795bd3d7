/*
 * Rebuilds the visitor enroll screen's navigation arguments from a Bundle. collectionId and
 * selectedDate are required: a missing key or a null value throws IllegalArgumentException.
 * phoneNumber and vehicle are optional and become null when their key is absent or holds null.
 */
package app.ui.visitor.enroll

import android.os.Bundle
import androidx.navigation.NavArgs

data class VisitorEnrollFragmentArgs(
    val collectionId: String,
    val phoneNumber: String?,
    val selectedDate: String,
    val vehicle: String?
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): VisitorEnrollFragmentArgs {
            // The class loader is set before reading so that any parcelable values in the bundle
            // unparcel with this class's loader.
            bundle.classLoader = VisitorEnrollFragmentArgs::class.java.classLoader
            val __collectionId: String
            if (bundle.containsKey("collectionId")) {
                 __collectionId  = bundle.getString("collectionId")
                    ?: throw IllegalArgumentException("Argument \"collectionId\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"collectionId\" is missing and does not have an android:defaultValue")
            }

            val __phoneNumber: String?
            if (bundle.containsKey("phoneNumber")) {
                // containsKey tells an absent key apart from an explicit null, but both end up as
                // null here.
                __phoneNumber = bundle.getString("phoneNumber")
            } else {
               __phoneNumber = null
            }
            val __selectedDate : String
            if (bundle.containsKey("selectedDate")) {
                __selectedDate = bundle.getString("selectedDate")
                    ?: throw IllegalArgumentException("Argument \"selectedDate\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"selectedDate\" is missing and does not have an android:defaultValue")
            }
            val __vehicle : String?
            if (bundle.containsKey("vehicle")) {
               __vehicle  = bundle.getString("vehicle")
            } else {
               __vehicle =  null
            }
            // Values are passed by position in declaration order, so reordering the constructor
            // parameters requires reordering this call.
            return VisitorEnrollFragmentArgs(
                __collectionId,
                __phoneNumber,
                __selectedDate,
                __vehicle
            )
        }
    }
}
