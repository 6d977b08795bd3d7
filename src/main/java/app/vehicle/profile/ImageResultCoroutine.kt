package app.vehicle.profile

import android.net.Uri
import app.log.AppLog
import com.obveren.attendance.fragments.vehicles.profile.VehicleProfileFragment
import java.io.File

class ImageResultCoroutine(
    private val fragment: VehicleProfileFragment
) {
    suspend fun run() {
        AppLog.log(fragment.viewModel.vehicleId)
        val path = fragment.viewModel.vehicleId
        // Nothing is uploaded when vehicleId is null.
        if (path != null) {
            val uri = Uri.fromFile(File(path))
            fragment.viewModel.uploadProfilePhoto(uri)
        }
    }
}
