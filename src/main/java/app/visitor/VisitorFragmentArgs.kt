/*
 * Rebuilds a screen's two required string arguments, a collection id and a collection name, from a
 * navigation Bundle; fromBundle checks each key in turn and throws IllegalArgumentException as
 * soon as one is missing or holds null, so any instance it returns carries both values.
 */
package app.visitor

import android.os.Bundle
import androidx.navigation.NavArgs

data class VisitorFragmentArgs(
    val collectionId: String,
    val collectionName: String
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): VisitorFragmentArgs {
            // The bundle's class loader is set before any value is read, so parceled values
            // resolve against this class's loader.
            bundle.classLoader = VisitorFragmentArgs::class.java.classLoader
            val __collectionId : String?
            if (bundle.containsKey("collectionId")) {
                __collectionId = bundle.getString("collectionId")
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
            // Both checks have passed by here, so the two nullable locals are known to be
            // non-null.
            return VisitorFragmentArgs(__collectionId, __collectionName)
        }
    }
}
