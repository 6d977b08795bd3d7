package app.visitor.profile

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.result.ApiCall
import app.result.ApiResult
import app.result.Resource
import com.obveren.attendance.MemberDataV2
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * The visitorData string is JSON; a malformed string makes construction throw.
 */
class VisitorProfileViewModel(
    val app: Application,
    visitorData: String,
    isAttendanceEnabled: Boolean
): AndroidViewModel(app) {

    var visitorName: String? = null
    var initialVisitorData: MemberDataV2
    var visitorData: MemberDataV2

    val mutableVisitorState: MutableLiveData<ProfileState>
    val visitorState : LiveData<ProfileState>

    init {
        initialVisitorData = Json.decodeFromString(visitorData)
        this.visitorData = initialVisitorData

        val state = MutableLiveData<ProfileState>()
        // an already recorded attendance decides the initial state
        state.value = when {
            // With attendance enabled the state always starts at NotRecorded, whatever times are
            // stored.
            isAttendanceEnabled -> ProfileState.NotRecorded
            ApiCall.isEmpty(this.visitorData.attendance?.timeIn) &&
                    ApiCall.isEmpty(this.visitorData.attendance?.timeOut) -> ProfileState.NotRecorded
            // When both times are set, TimeInRecorded wins because it is checked first.
            ApiCall.isNotEmpty(this.visitorData.attendance?.timeIn) -> ProfileState.TimeInRecorded
            ApiCall.isNotEmpty(this.visitorData.attendance?.timeOut) -> ProfileState.TimeOutRecorded
            else -> ProfileState.NotRecorded
        }
        mutableVisitorState = state
        visitorState = mutableVisitorState
    }

    val mutableUploadResult = MutableLiveData<Resource<ApiResult<MemberDataV2>>>()
    val uploadResult: LiveData<Resource<ApiResult<MemberDataV2>>> = mutableUploadResult

    fun isLoading(): Boolean = mutableUploadResult.value == Resource.ResourceIdle
}
