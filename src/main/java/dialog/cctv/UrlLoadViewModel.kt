/*
 * Keeps the snapshot uri and the vehicle search results for the URL-load dialog.
 * startAutoDetection resets state through PlateDetectionAction, then reads and encodes the file on
 * the IO dispatcher and posts the ApiCall result. deleteCachedFile removes the file behind
 * whatever uriData holds at that moment. Observers therefore see results go idle before the new
 * answer arrives.
 */
package dialog.cctv

import android.app.Application
import android.util.Base64
import androidx.core.net.toFile
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.network.ApiCall
import app.network.ApiResult
import app.network.Resource
import com.obveren.attendance.CollectionConfigData
import com.obveren.attendance.UriData
import com.obveren.attendance.VehicleSearchData
import com.obveren.attendance.VehicleSearchPostData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UrlLoadViewModel(
    app: Application) : AndroidViewModel(app) {
    var uriData: UriData? = null
    /**
     * Written with setValue during the reset and with postValue from the IO coroutine.
     */
    val results = MutableLiveData<Resource<ApiResult<VehicleSearchData>>>()
    override fun onCleared() {}

    /**
     * Detects the plate on the snapshot behind uriData: the image goes Base64-encoded, with the
     * camera's url, to the collection's vehicle search, and the answer arrives in results.
     */
    fun startAutoDetection(collectionId: String, uriData: UriData, configData: CollectionConfigData) {
        // Must run before the launch, because the reset deletes the previous file and then
        // overwrites uriData.
        PlateDetectionAction(this, uriData, configData)()
        viewModelScope.launch(Dispatchers.IO) {
            val text = Base64.encodeToString(uriData.toUri().toFile().readBytes(), Base64.NO_WRAP)
            results.postValue(ApiCall.call("Please check your internet connection and try again.", true) {
                ApiCall.service().searchVehicle(collectionId, VehicleSearchPostData(text, configData.cctvUrl))
            })
        }
    }
    fun deleteCachedFile() {
        try {
            // A null uriData deletes nothing; any exception, such as toFile rejecting a non-file
            // uri, is swallowed.
            uriData?.let {
                it.toUri().toFile().delete()
            }
        } catch (e: Exception) {
            // deletion failures are ignored
        }
    }
}
