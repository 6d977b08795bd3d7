/*
 * Exposes the repository's shared member LiveData for a collection and asks the repository, on the
 * IO dispatcher, to count members for a date converted to the API format.
 */
package app.visitor

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import app.attendance.collection.CollectionRepository
import app.network.ApiResult
import app.network.Resource2
import com.obveren.attendance.utils.toApiDate
import com.obveren.attendance.MemberDataV2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VisitorViewModel(
    app: Application,
    private val collectionRepository: CollectionRepository
) : AndroidViewModel(app) {

    var loaded = false
    var lastDate: String? = null

    init {
        // The repository's LiveData outlives this ViewModel, so clearing it here gives observers
        // null until a new load instead of a previous list.
        collectionRepository.memberCollectionLiveData.value = null

    }

    val members: LiveData<Resource2<ApiResult<List<MemberDataV2>>>> = collectionRepository.memberCollectionLiveData

    /**
     * Returns the launched Job; results come only through the LiveData that members exposes, not
     * from this call.
     */
    fun loadMemberData(collectionId: String, date: String) = viewModelScope.launch(Dispatchers.IO) {
        collectionRepository.countMembers(collectionId, date.toApiDate())
    }

}
