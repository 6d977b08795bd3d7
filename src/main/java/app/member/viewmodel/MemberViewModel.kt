/*
 * Holds member-screen state on top of a shared CollectionRepository. It resets the repository's
 * member LiveData when created, starts member counting on the IO dispatcher, and marks attendance
 * for every member of a collection at once. markAll posts to the server first and rewrites the
 * cached member list only after a successful response, so the list never shows an unsent change.
 */
package app.member.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import app.attendance.collection.CollectionRepository
import app.network.ApiCall
import app.network.ApiResult
import app.network.Resource2
import com.obveren.attendance.utils.toApiDate
import com.obveren.attendance.MemberDataV2
import com.obveren.attendance.PostAttendanceData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MemberViewModel(app: Application,
                      val collectionRepository: CollectionRepository) : AndroidViewModel(app) {

    /**
     * This is the repository's own LiveData, so anything the repository posts there shows up here.
     */
    val memberData: LiveData<Resource2<ApiResult<List<MemberDataV2>>>> = collectionRepository.memberResultLiveData
    val repository get() = collectionRepository
    var membersCount = 0
    var selectedDate: String? = null

    /**
     * Both shared values go back to null, so a new view model starts empty rather than showing the
     * last loaded result.
     */
    init {
        collectionRepository.memberResultLiveData.value = null
        collectionRepository.memberCollectionLiveData.value = null
    }

    /**
     * Returns the launched Job; the date is converted to API form before the count runs on IO.
     */
    fun loadMemberData(collectionId: String, date: String) = viewModelScope.launch(Dispatchers.IO) {
        collectionRepository.countMembers(collectionId, date.toApiDate())
    }

    fun markAll(collectionId: String, date: String, Presence: String?) {
        // If the post throws, the handler only logs it; if the server refuses it, nothing more
        // is done. Either way the local list keeps its old attendance.
        viewModelScope.launch(ViewModelExceptionHandler()) {
            // Only the network call runs on IO; the LiveData update below runs back on the
            // main-thread scope.
            val response = withContext(Dispatchers.IO){
                ApiCall.service().postCollectionAttendance(collectionId, PostAttendanceData(date.toApiDate(), Presence))
            }
            if (!response.isSuccessful) return@launch
            val liveData = collectionRepository.memberCollectionLiveData
            val currentState = liveData.value
            if (currentState is Resource2.SuccessState) {
                currentState.result.data?.let {data->
                    val newData = data.map { CollectionRepository.withAttendance(it,Presence) }
                    liveData.value  =   Resource2.SuccessState(ApiResult("","",newData))
                }
            }
        }

    }
}
