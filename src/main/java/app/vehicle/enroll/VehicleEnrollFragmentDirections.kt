/*
 * Builds the enroll navigation action by passing imageUrl and name unchanged to
 * ActionGlobalDirections.create.
 */
package app.vehicle.enroll

import androidx.navigation.NavDirections
import app.attendance.collection.ActionGlobalDirections

class VehicleEnrollFragmentDirections {
  companion object {
    fun createEnrollAction(imageUrl:String, name:String): NavDirections =
        ActionGlobalDirections.create(imageUrl, name)
  }
}
