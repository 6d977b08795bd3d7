/*
 * Holds one visitor's profile for the screen: the member record decoded from a JSON string, a
 * profile state derived from its attendance times, and the upload result that
 * UploadProfilePhotoCoroutine fills. Each mutable LiveData is exposed read-only through a LiveData
 * alias.
 */
package app.visitor.profile

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.network.ApiResult
import app.network.Resource
import com.obveren.attendance.utils.isNotNullOrEmpty
import com.obveren.attendance.MemberDataV2
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class VisitorProfileViewModel(
    val app: Application,
    visitorData: String,
    isAttendanceEnabled: Boolean
): AndroidViewModel(app) {

    var photoPath: String? = null
    var initialVisitorData: MemberDataV2
    /**
     * This starts as the same instance as initialVisitorData, and the upload reads collectionId
     * and memberId from it.
     */
    var visitorData: MemberDataV2

    val mutableVisitorState: MutableLiveData<ProfileState>
    val visitorState : LiveData<ProfileState>

    init {
        // decodeFromString throws on malformed or mismatched JSON, so construction fails in that
        // case.
        initialVisitorData = Json.decodeFromString(visitorData)
        this.visitorData = initialVisitorData

        val state = MutableLiveData<ProfileState>()
        // an already recorded attendance decides the initial state
        state.value = when {
            // With attendance enabled the state always starts at Loading (not recorded), whatever
            // times are stored.
            isAttendanceEnabled -> ProfileState.Loading
            // A null attendance makes both checks true, which gives Loading.
            this.visitorData.attendance?.clockInTime.isNullOrEmpty() &&
                    this.visitorData.attendance?.clockOutTime.isNullOrEmpty() -> ProfileState.Loading
            // When both times are set, Success (clocked in) wins because it is checked first.
            this.visitorData.attendance?.clockInTime.isNotNullOrEmpty() -> ProfileState.Success
            // Only a clock-out time being set gives Failure.
            this.visitorData.attendance?.clockOutTime.isNotNullOrEmpty() -> ProfileState.Failure
            else -> ProfileState.Loading
        }
        mutableVisitorState = state
        visitorState = mutableVisitorState
    }

    val mutableUploadResult = MutableLiveData<Resource<ApiResult<MemberDataV2>>>()
    val uploadResult: LiveData<Resource<ApiResult<MemberDataV2>>> = mutableUploadResult

    /**
     * This is true while the upload result equals ApiResultIdle, which invoke posts before doing
     * any work.
     */
    fun isLoading(): Boolean = mutableUploadResult.value == Resource.ApiResultIdle
}
