/*
 * Unpacks the member map screen's four required string arguments from a navigation Bundle.
 * geoMemberData is JSON text that MemberMapViewModel later decodes into a member list. fromBundle
 * checks the keys in the order collectionId, geoMemberData, classId, selectedDate, and throws
 * IllegalArgumentException at the first one that is missing or null. The message therefore names
 * only the first problem: if both classId and selectedDate are absent, only classId is reported.
 */
package g.a.a.attendance.map

import android.os.Bundle
import androidx.navigation.NavArgs

data class MemberMapFragmentArgs(
    val collectionId: String,
    val geoMemberData: String,
    val classId: String,
    val selectedDate: String
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MemberMapFragmentArgs {
            // The class loader is set before the first read so that values unparcelled from the
            // Bundle resolve against this class's loader.
            bundle.classLoader = MemberMapFragmentArgs::class.java.classLoader
            val __collectionId : String?
            if (bundle.containsKey("collectionId")) {
                // getString returns null both for a stored null and for a non-string value under
                // the key, so both cases throw here.
                __collectionId = bundle.getString("collectionId")
                if (__collectionId == null) {
                    throw IllegalArgumentException("Argument \"collectionId\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"collectionId\" is missing and does not have an android:defaultValue")
            }
            val __geoMemberData : String?
            if (bundle.containsKey("geoMemberData")) {
                // The JSON is not parsed here. Malformed text passes this check and fails only
                // when MemberMapViewModel decodes it.
                __geoMemberData = bundle.getString("geoMemberData")
                if (__geoMemberData == null) {
                    throw IllegalArgumentException("Argument \"geoMemberData\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"geoMemberData\" is missing and does not have an android:defaultValue")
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
            // selectedDate is kept as plain text, and its format is not checked.
            val __selectedDate : String?
            if (bundle.containsKey("selectedDate")) {
                __selectedDate = bundle.getString("selectedDate")
                if (__selectedDate == null) {
                    throw IllegalArgumentException("Argument \"selectedDate\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"selectedDate\" is missing and does not have an android:defaultValue")
            }
            // The constructor takes the values positionally, in the same order they were checked.
            return MemberMapFragmentArgs(__collectionId, __geoMemberData, __classId, __selectedDate)
        }
    }
}
