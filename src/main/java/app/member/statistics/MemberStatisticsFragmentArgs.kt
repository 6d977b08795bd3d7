/*
 * Reads the two required string navigation arguments, collectionId and collectionName, out of a
 * Bundle. fromBundle fails fast with IllegalArgumentException if either key is absent or holds
 * null, so a built instance always has both values.
 */
package app.member.statistics

import android.os.Bundle
import androidx.navigation.NavArgs

data class MemberStatisticsFragmentArgs(
    val collectionId: String,
    val collectionName: String
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MemberStatisticsFragmentArgs {
            // The class loader is set before reading so the bundle unparcels its values with this
            // class's loader.
            bundle.classLoader = MemberStatisticsFragmentArgs::class.java.classLoader
            val __collectionId : String?
            if (bundle.containsKey("collectionId")) {
                __collectionId = bundle.getString("collectionId")
                // A key that is present but holds null is rejected separately from a missing key,
                // so the two faults give different messages.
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
                throw IllegalArgumentException("Required argument \"collectionName\" is missing and does not have an android:defaultValue")
            }
            // Both values are known to be non-null here, so the nullable locals pass straight into
            // the non-null constructor.
            return MemberStatisticsFragmentArgs(__collectionId, __collectionName)
        }
    }
}
