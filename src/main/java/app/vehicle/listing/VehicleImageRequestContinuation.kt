package app.vehicle.listing

import android.net.Uri
import app.log.AppLog
import com.obveren.attendance.fragments.vehicles.listing.VehicleListFragment
import java.io.File

class VehicleImageRequestContinuation(
    val fragment: VehicleListFragment
){

    fun photoUri(): Uri? {
        AppLog.log(fragment.viewModel.imagePath)
        val filePath = fragment.viewModel.imagePath
        // The captured photo's path gives its file Uri, only when the path is non-null.
        if (filePath != null) {
            return Uri.fromFile(File(filePath))
        }
        return null
    }

}
