/*
 * Builds the navigation action from a vehicle's profile to its enroll form, packing the
 * collection, optional plate, image URI, date and vehicle into a Bundle.
 */
package com.obveren.attendance.fragments.vehicles.profile

import android.os.Bundle
import androidx.navigation.NavDirections
import com.obveren.attendance.R

class VehicleProfileFragmentDirections private constructor() {
  /**
   * Carries the five enroll arguments under the keys VehicleEnrollFragmentArgs.fromBundle reads.
   */
  private data class ActionVehicleProfileFragmentToVehicleEnrollFragment(
    val collectionId: String,
    val plateNumber: String?,
    val imageUri: String?,
    val selectedDate: String,
    val vehicle: String?
  ) : NavDirections {
    override val actionId: Int = R.id.action_vehicleProfileFragment_to_vehicleEnrollFragment

    /**
     * A new Bundle is built on each read, and null optional values are stored under their keys
     * rather than left out.
     */
    override val arguments: Bundle get() = Bundle().apply {
      putString("collectionId", collectionId)
      putString("plateNumber", plateNumber)
      putString("imageUri", imageUri)
      putString("selectedDate", selectedDate)
      putString("vehicle", vehicle)
    }
  }

  companion object {
    /**
     * The only way to get the action, because the action class is private and so is the outer
     * constructor.
     */
    fun actionVehicleProfileFragmentToVehicleEnrollFragment(
      collectionId: String,
      plateNumber: String?,
      imageUri: String?,
      selectedDate: String,
      vehicle: String?
    ): NavDirections = ActionVehicleProfileFragmentToVehicleEnrollFragment(collectionId, plateNumber,
        imageUri, selectedDate, vehicle)
  }
}
