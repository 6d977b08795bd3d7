package dialog.cctv

import android.app.Application
import androidx.core.net.toFile
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.network.ApiResult
import app.network.Resource
import com.obveren.attendance.UriData
import com.obveren.attendance.VehicleSearchData

class UrlLoadViewModel(
    app: Application) : AndroidViewModel(app) {
    var uriData: UriData? = null
    /**
     * PlateDetectionAction resets this to ApiResultIdle before each new detection.
     */
    val results = MutableLiveData<Resource<ApiResult<VehicleSearchData>>>()
    override fun onCleared() {}
    /**
     * Deletes the file behind uriData and does nothing when uriData is null. Failures are
     * swallowed, including toFile rejecting a non-file URI. uriData itself is not cleared.
     */
    fun deleteCachedFile() {
        try {
            uriData?.let {
                it.toUri().toFile().delete()
            }
        } catch (e: Exception) {
            // deletion failures are ignored
        }
    }
}
