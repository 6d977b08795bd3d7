package app.attendance.collection

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.home.state.HomeState
import app.member.viewmodel.AttendanceStatus
import app.member.viewmodel.MemberField
import app.network.ApiCall
import app.network.ApiResult
import app.network.Resource
import app.network.Resource2
import com.obveren.attendance.MemberAttendanceDataV2
import com.obveren.attendance.MemberDataV2
import com.obveren.attendance.VehiclePresentationData
import com.obveren.attendance.utils.currentDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The lists the screens share: collections, individual collections, the members of one
 * collection for a day (as loaded, and filtered and sorted for the member list) and vehicles.
 * Loads post their result, so they may run on any thread; callbacks run on the main thread.
 */
class CollectionRepository private constructor() {

    val collectionsLiveData = MutableLiveData<Resource2<List<CollectionData>>>()
    val individualLiveData = MutableLiveData<Resource2<List<IndividualCollectionData>>>()
    val memberCollectionLiveData = MutableLiveData<Resource2<ApiResult<List<MemberDataV2>>>>()

    /** The loaded members, filtered and sorted again whenever they change; or a search's result. */
    val memberResultLiveData = MediatorLiveData<Resource2<ApiResult<List<MemberDataV2>>>>().apply {
        addSource(memberCollectionLiveData) {
            CoroutineScope(Dispatchers.Main.immediate).launch { CollectionLiveDataTask(this@CollectionRepository).load() }
        }
    }
    val filterModeLiveData = MutableLiveData<HomeState>()
    val sortStateLiveData = MutableLiveData<MemberField>()
    val vehicleLiveData = MutableLiveData<Resource<ApiResult<List<VehiclePresentationData>>>>()

    private var filter = AttendanceStatus.NONE

    fun currentFilter() = filter

    fun setFilter(status: AttendanceStatus) {
        filter = status
        CoroutineScope(Dispatchers.Default).launch { CollectionLoadTask(this@CollectionRepository).load() }
    }

    fun setSort(field: MemberField) {
        sortStateLiveData.value = field
        CoroutineScope(Dispatchers.Default).launch { CollectionRefreshTask(this@CollectionRepository).load() }
    }

    /** Today's collections. */
    suspend fun loadCollections() {
        collectionsLiveData.postValue(load { ApiCall.service().getCollections(currentDate()).data.orEmpty() })
    }

    suspend fun loadIndividualCollections(date: String) {
        individualLiveData.postValue(load { ApiCall.service().getIndividualCollections(date).data.orEmpty() })
    }

    /** Reloads the members of the collection for the date; returns how many of them are present. */
    suspend fun countMembers(collectionId: String, date: String): Int {
        val members = load { ApiCall.service().getMembers(collectionId, date, null) }
        memberCollectionLiveData.postValue(members)
        return (members as? Resource2.SuccessState)?.result?.data.orEmpty().count { it.attendance?.clockInTime != null }
    }

    /** Gives the member as it is on the date, or null when it cannot be loaded. */
    suspend fun loadMembers(collectionId: String, memberId: String, date: String, callback: (MemberDataV2?) -> Unit) {
        val members = load { ApiCall.service().getMembers(collectionId, date, null) }
        val member = (members as? Resource2.SuccessState)?.result?.data?.firstOrNull { it.memberId == memberId }
        withContext(Dispatchers.Main) { callback(member) }
    }

    /** Like loadMembers, and puts the reloaded member in place of its old copy in the loaded members. */
    suspend fun updateMember(collectionId: String, memberId: String, date: String, callback: (MemberDataV2?) -> Unit = {}) {
        loadMembers(collectionId, memberId, date) { member ->
            val state = memberCollectionLiveData.value
            if (member != null && state is Resource2.SuccessState) {
                memberCollectionLiveData.value = Resource2.SuccessState(
                    state.result.copy(data = state.result.data?.map { if (it.memberId == memberId) member else it })
                )
            }
            callback(member)
        }
    }

    internal fun filterMembers(state: Resource2<ApiResult<List<MemberDataV2>>>?): Resource2<ApiResult<List<MemberDataV2>>>? {
        if (state !is Resource2.SuccessState || filter == AttendanceStatus.NONE) return state
        val present = filter == AttendanceStatus.PRESENT
        return Resource2.SuccessState(state.result.copy(data = state.result.data?.filter { (it.attendance?.clockInTime != null) == present }))
    }

    internal fun sortMembers(state: Resource2<ApiResult<List<MemberDataV2>>>?): Resource2<ApiResult<List<MemberDataV2>>>? {
        if (state !is Resource2.SuccessState) return state
        val members = state.result.data
        val sorted = if (sortStateLiveData.value == MemberField.ID) members?.sortedBy { it.localId } else members?.sortedBy { it.name.lowercase() }
        return Resource2.SuccessState(state.result.copy(data = sorted))
    }

    /** Reloads the vehicles of the collection for the date. */
    suspend fun refreshVehicles(collectionId: String, date: String): Resource<ApiResult<List<VehiclePresentationData>>> =
        ApiCall.call("Please check your internet connection and try again.") {
            ApiCall.service().getVehicleMembers(collectionId, date)
        }.also { vehicleLiveData.postValue(it) }

    /** Reloads the vehicles and gives the one with vehicleId, or null. */
    suspend fun loadVehicles(collectionId: String, vehicleId: String?, date: String = currentDate(), callback: (VehiclePresentationData?) -> Unit) {
        val vehicle = (refreshVehicles(collectionId, date) as? Resource.ResourceSuccess)?.data?.data?.firstOrNull { it.vehicleId == vehicleId }
        withContext(Dispatchers.Main) { callback(vehicle) }
    }

    private suspend fun <T> load(block: suspend () -> T): Resource2<T> =
        try {
            Resource2.SuccessState(block())
        } catch (e: Exception) {
            Resource2.ErrorState(e)
        }


    companion object {
        val instance = CollectionRepository()

        /** The member with the day's clock-in set to clockIn; null marks it absent. */
        fun withAttendance(member: MemberDataV2, clockIn: String?) = member.copy(
            attendance = (member.attendance ?: MemberAttendanceDataV2(member.memberId, null, null, null, null, null, null))
                .copy(clockInTime = clockIn)
        )
    }
}
