/*
 * Resets the URL-load view model before a new plate detection: it clears the old snapshot, stores
 * the new uri, sets results to idle and logs the configured flow type.
 */
package dialog.cctv

import app.log.AppLog
import app.network.Resource
import com.obveren.attendance.CollectionConfigData
import com.obveren.attendance.UriData

class PlateDetectionAction(private val viewModel: UrlLoadViewModel, private val uri: UriData, private val config: CollectionConfigData) {
    operator fun invoke(){
        // Runs before uriData is replaced, so it deletes the previous snapshot's file, not the new
        // one.
        viewModel.deleteCachedFile()
        viewModel.uriData = uri
        viewModel.results.value = Resource.ApiResultIdle
        AppLog.log("Flow Type " + config.plateDetectionFlow)

    }
}
