/*
 * Turns a navigation argument Bundle into a typed DialogPhoneSearchFragmentArgs holding a
 * collection id, a compression Int, a deferBy Long and a selected date string. fromBundle reads
 * the four keys in turn and throws IllegalArgumentException at the first one that is absent or,
 * for the two strings, present but null, so a returned object always carries all four values.
 */
package app.attendance.collection.dialogs.phonesearch

import android.os.Bundle
import androidx.navigation.NavArgs

data class DialogPhoneSearchFragmentArgs(
        val collectionId: String,
        val compression: Int,
        val deferBy: Long,
        val selectedDate: String
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DialogPhoneSearchFragmentArgs {
            // Set before any read so that values in the Bundle are unparcelled with this class's
            // loader.
            bundle.classLoader = DialogPhoneSearchFragmentArgs::class.java.classLoader
            val __collectionId : String?
            if (bundle.containsKey("collectionId")) {
                // getString also yields null when the key holds a non-String value, so that case
                // fails with the null-value message below.
                __collectionId = bundle.getString("collectionId")
                if (__collectionId == null) {
                    throw IllegalArgumentException("Argument \"collectionId\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"collectionId\" is missing and does not have an android:defaultValue")
            }
            val __compression : Int
            if (bundle.containsKey("compression")) {
                // Presence is checked first because getInt returns 0 for a missing key; a key
                // holding a non-Int value still reads as 0.
                __compression = bundle.getInt("compression")
            } else {
                throw IllegalArgumentException("Required argument \"compression\" is missing and does not have an android:defaultValue")
            }
            val __deferBy : Long
            if (bundle.containsKey("deferBy")) {
                __deferBy = bundle.getLong("deferBy")
            } else {
                throw IllegalArgumentException("Required argument \"deferBy\" is missing and does not have an android:defaultValue")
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
            return DialogPhoneSearchFragmentArgs(collectionId = __collectionId,
                compression = __compression,
                deferBy = __deferBy,
                selectedDate = __selectedDate)
        }
    }
}
