/*
 * Holds the five navigation arguments of the enroll screen and rebuilds them from a Bundle.
 * fromBundle requires every key to be present, and it also rejects null for collectionId and
 * selectedDate. plateNumber, imageUri and vehicle may be null, but their keys must still exist.
 * VehicleListFragmentDirections writes all five keys on each navigation, so the bundles it builds
 * pass these checks.
 */
package app.vehicle.enroll

import android.os.Bundle
import androidx.navigation.NavArgs

data class VehicleEnrollFragmentArgs(
  val collectionId: String,
  val plateNumber: String?,
  val imageUri: String?,
  val selectedDate: String,
  val vehicle: String?
) : NavArgs {

  /**
   * Prints every field, and a null field prints as the text null.
   */
  override fun toString(): String {
    return "VehicleEnrollFragmentArgs(" + "collectionId=" + collectionId + ", " +
        "plateNumber=" + plateNumber + ", " + "imageUri=" + imageUri + ", " + "selectedDate=" +
        selectedDate + ", " + "vehicle=" + vehicle + ")"
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): VehicleEnrollFragmentArgs {
      bundle.classLoader = VehicleEnrollFragmentArgs::class.java.classLoader
      val __collectionId : String?
      if (bundle.containsKey("collectionId")) {
        __collectionId = bundle.getString("collectionId")
        // A key that is present but mapped to null is rejected here, unlike the three nullable
        // arguments below.
        if (__collectionId == null) {
          throw IllegalArgumentException("Argument \"collectionId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"collectionId\" is missing and does not have an android:defaultValue")
      }
      // For example, a bundle that maps plateNumber to null yields a null plateNumber, while a
      // bundle without that key throws.
      val __plateNumber : String?
      if (bundle.containsKey("plateNumber")) {
        __plateNumber = bundle.getString("plateNumber")
      } else {
        throw IllegalArgumentException("Required argument \"plateNumber\" is missing and does not have an android:defaultValue")
      }
      val __imageUri : String?
      if (bundle.containsKey("imageUri")) {
        __imageUri = bundle.getString("imageUri")
      } else {
        throw IllegalArgumentException("Required argument \"imageUri\" is missing and does not have an android:defaultValue")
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
      val __vehicle : String?
      if (bundle.containsKey("vehicle")) {
        __vehicle = bundle.getString("vehicle")
      } else {
        throw IllegalArgumentException("Required argument \"vehicle\" is missing and does not have an android:defaultValue")
      }
      // Reached only when all five keys exist, and the two required values are smart-cast to
      // non-null String.
      return VehicleEnrollFragmentArgs(__collectionId, __plateNumber, __imageUri, __selectedDate,
          __vehicle)
    }
  }
}
