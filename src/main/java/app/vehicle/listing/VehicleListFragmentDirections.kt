/*
 * Creates the navigation action that goes from the vehicle list to the enroll screen. createAction
 * wraps the five values in a private NavDirections. Its arguments getter builds a new Bundle on
 * each access and writes all five keys, even when a value is null. This is what lets
 * VehicleEnrollFragmentArgs.fromBundle find every key it requires.
 */
package app.vehicle.listing

import android.os.Bundle
import androidx.navigation.NavDirections
import com.obveren.attendance.R

class VehicleListFragmentDirections {
  private data class ActionVehicleListFragmentToVehicleEnrollFragment(
    val collectionId: String,
    val plateNumber: String?,
    val imageUri: String?,
    val selectedDate: String,
    val vehicle: String?
  ) : NavDirections {
    override val actionId: Int = R.id.action_vehicleListFragment_to_vehicleEnrollFragment

    override val arguments: Bundle get() {
      val __result = Bundle()
      __result.putString("collectionId", this.collectionId)
      __result.putString("plateNumber", this.plateNumber)
      __result.putString("imageUri", this.imageUri)
      __result.putString("selectedDate", this.selectedDate)
      __result.putString("vehicle", this.vehicle)
      return __result
    }
  }

  companion object {
    fun createAction(
      collectionId: String,
      plateNumber: String?,
      imageUri: String?,
      selectedDate: String,
      vehicle: String?
    ): NavDirections = ActionVehicleListFragmentToVehicleEnrollFragment(collectionId, plateNumber,
        imageUri, selectedDate, vehicle)
  }
}
