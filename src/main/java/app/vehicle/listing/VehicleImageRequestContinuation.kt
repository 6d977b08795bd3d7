package app.vehicle.listing

import android.net.Uri
import com.obveren.attendance.fragments.vehicles.listing.VehicleListFragment
import java.io.File

class VehicleImageRequestContinuation(
    val fragment: VehicleListFragment
){

    fun invokeSuspend() {
        r.a.a.a(fragment.viewModel.selectedCollectionId)
        val filePath = fragment.viewModel.selectedCollectionId
        // The selected collection id is used as a file path, and only when it is non-null.
        if (filePath != null) {
            Uri.fromFile(File(filePath))
        }
    }

}
