/*
 * Reads the member screen's two required string arguments from a navigation Bundle into an
 * immutable value. fromBundle throws IllegalArgumentException if either key is missing or holds
 * null, so both collectionId and collectionName must be put as non-null strings.
 */
package app.member.viewmodel

import android.os.Bundle
import androidx.navigation.NavArgs

data class MemberFragmentArgs(
  val collectionId: String,
  val collectionName: String
) : NavArgs {

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): MemberFragmentArgs {
      // The class loader is set before any read so that values unparcelled from the Bundle resolve
      // against this class's loader.
      bundle.classLoader = MemberFragmentArgs::class.java.classLoader
      val __collectionId : String?
      if (bundle.containsKey("collectionId")) {
        // getString also returns null when the key holds a non-string value. An Int put under
        // "collectionId" therefore fails with the null-value message, not the missing-key one.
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
      return MemberFragmentArgs(__collectionId, __collectionName)
    }
  }
}
