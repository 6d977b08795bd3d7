/*
 * Exposes the members of a collection for a date, keeping only those whose attendance has a geoIn
 * or geoOut. The repository's shared memberCollectionLiveData is cleared at construction and then
 * mapped through switchMap on a background dispatcher. Each mapping emits a pair of the kept
 * list's JSON and the list itself, or null. loadMemberData and markAttendance only start IO
 * coroutines in viewModelScope, so they are cancelled when the view model is cleared.
 */
package app.member.statistics

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.attendance.collection.CollectionRepository
import app.network.ApiResult
import app.network.Resource2
import com.obveren.attendance.utils.isNotNull
import com.obveren.attendance.utils.toApiDate
import com.obveren.attendance.MemberDataV2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class MemberStatisticsViewModel(
    app: Application,
    private val collectionRepository: CollectionRepository,
) : AndroidViewModel(app) {

    var hasMembers: Boolean = false
    var currentDate: String? = null
    
    // LiveData from repository
    val membersResult: LiveData<Resource2<ApiResult<List<MemberDataV2>>>>
    
    // Transform to a format suitable for UI (filtering + JSON conversion)
    val filteredMembers: LiveData<Pair<String, List<MemberDataV2>>?>

    init {
        // Reset repository data on init
        collectionRepository.memberCollectionLiveData.value = null
        
        membersResult = collectionRepository.memberCollectionLiveData
        
        // switchMap starts a fresh liveData block for each new resource and drops the previous
        // one. With timeoutInMs 5000, a block whose observers all go away keeps running for five
        // seconds before it is cancelled.
        filteredMembers = membersResult.switchMap { resource ->
            liveData(context = viewModelScope.coroutineContext + Dispatchers.Default, timeoutInMs = 5000) {
                if (resource is Resource2.SuccessState) {
                    // A success with null data is treated like an empty list, so it ends up
                    // emitting null.
                    val data = resource.result.data ?: emptyList()
                    val filtered = data.filter { 
                        // Only members with a geoIn or geoOut are kept.
                        it.attendance?.geoIn.isNotNull() || it.attendance?.geoOut.isNotNull() 
                    }
                    if (filtered.isNotEmpty()) {
                        // The JSON string and the list are emitted together so an observer can
                        // pass the string on and still use the list.
                        emit(Pair(Json.encodeToString(filtered), filtered))
                    } else {
                        emit(null)
                    }
                } else {
                    // Loading, error and the cleared null value all map to null, so observers
                    // cannot tell them apart from an empty filter result.
                    emit(null)
                }
            }
        }
    }
    
    override fun onCleared() {
        Log.d("TAG", "Cleared")
    }

    fun loadMemberData(collectionId: String, date: String): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            // The date is converted with toApiDate before it is sent.
            collectionRepository.countMembers(collectionId, date.toApiDate())
        }
    }

    /** Marks the member on the server, then reloads the date's members (MarkAttendanceContinuation). */
    fun markAttendance(collectionId: String, memberId: String, date: String): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            MarkAttendanceContinuation(this@MemberStatisticsViewModel, collectionId, memberId, date).invokeSuspend()
        }
    }
}
