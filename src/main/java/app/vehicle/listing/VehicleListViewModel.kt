/*
 * Holds the vehicle list screen's state. loadVehiclesData asks the repository to refresh vehicles
 * off the main thread, and the result reaches observers through vehiclesData, which reads the
 * repository's own LiveData. Member and search results are kept in separate LiveData fields.
 */
package app.vehicle.listing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.attendance.collection.CollectionRepository
import app.network.ApiResult
import app.network.Resource
import com.obveren.attendance.utils.toApiDate
import com.obveren.attendance.MemberDataV2
import com.obveren.attendance.UriData
import com.obveren.attendance.VehiclePresentationData
import com.obveren.attendance.VehicleSearchData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VehicleListViewModel(
    app : Application,
    private val collectionRepository: CollectionRepository
) : AndroidViewModel(app) {

    var imagePath : String? = null

    private val vehicles: LiveData<Resource<ApiResult<List<VehiclePresentationData>>>>

    init {

        // Clearing the shared repository LiveData first means a new observer of vehiclesData
        // starts from null rather than whatever value it held before.
        collectionRepository.vehicleLiveData.value = null
        vehicles = collectionRepository.vehicleLiveData
    }

    /**
     * Returns only the launched Job, because the refreshed list arrives through vehiclesData. The
     * date passes through toApiDate before the request.
     */
    fun loadVehiclesData(collectionId: String, date : String) = viewModelScope.launch(Dispatchers.IO) {

        val apiDate = date.toApiDate()

        collectionRepository.refreshVehicles(collectionId, apiDate)
    }

    var selectedCollectionId : String? = null

    val vehiclesData : LiveData<Resource<ApiResult<List<VehiclePresentationData>>>>
        get() = vehicles

    val memberData: MutableLiveData<Resource<ApiResult<MemberDataV2>>> = MutableLiveData()

    val searchResult: MutableLiveData<Pair<Resource<ApiResult<VehicleSearchData>>, UriData>> = MutableLiveData()

    /**
     * This is a read-only view of searchResult for observers.
     */
    val searchResults: LiveData<Pair<Resource<ApiResult<VehicleSearchData>>, UriData>>
        get() = searchResult
}
