/*
 * Turns the photo path stored on the fragment's view model into a file Uri and passes it to
 * uploadProfilePhoto. The path is logged before the null check.
 */
package app.vehicle.profile

import android.net.Uri
import app.log.AppLog
import com.obveren.attendance.fragments.vehicles.profile.VehicleProfileFragment
import java.io.File

class ImageResultCoroutine(
    private val fragment: VehicleProfileFragment
) {
    suspend fun run() {
        AppLog.log(fragment.viewModel.photoPath)
        val path = fragment.viewModel.photoPath
        // Nothing is uploaded when photoPath is null.
        if (path != null) {
            val uri = Uri.fromFile(File(path))
            fragment.viewModel.uploadProfilePhoto(uri)
        }
    }
}
