/*
 * Builds DialogEditCollectionArgs, the collection id and current name handed to the
 * edit-collection dialog, from a navigation Bundle. fromBundle checks collectionId before
 * collectionName and throws IllegalArgumentException for the first key that is missing or maps to
 * null, so neither field of a returned object is null.
 */
package app.collection.edit

import android.os.Bundle
import androidx.navigation.NavArgs

data class DialogEditCollectionArgs(
        val collectionId: String,
        val collectionName: String
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DialogEditCollectionArgs {
            // Assigned before reading so the Bundle unparcels its contents with this class's
            // loader.
            bundle.classLoader = DialogEditCollectionArgs::class.java.classLoader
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
                // A value stored under this key that is not a String also reads back as null and
                // is rejected.
                __collectionName = bundle.getString("collectionName")
                if (__collectionName == null) {
                    throw IllegalArgumentException("Argument \"collectionName\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"collectionName\" is missing and does not have an android:defaultValue")
            }
            return DialogEditCollectionArgs(collectionId = __collectionId, collectionName =
            __collectionName)
        }
    }
}
