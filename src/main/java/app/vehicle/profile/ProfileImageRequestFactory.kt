/*
 * Builds the navigation action for showing a profile image, passing the image URL and name
 * unchanged to ActionGlobalDirections.create.
 */
package app.vehicle.profile

import app.attendance.collection.ActionGlobalDirections
import androidx.navigation.NavDirections

class ProfileImageRequestFactory {
    companion object {
        fun createRequest(imageUrl: String, name: String): NavDirections {
            return ActionGlobalDirections.create(imageUrl, name)
        }
    }
}
