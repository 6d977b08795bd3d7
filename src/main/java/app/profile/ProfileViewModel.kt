/*
 * Holds one member's profile screen state. The member arrives as a JSON string and is decoded at
 * construction, and its attendance state is computed once in init. loadProfileData reports first
 * an idle state and then the API result through loadStateLive. Attendance states are only computed
 * when attendanceMode is true.
 */
package app.profile

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.work.WorkManager
import app.network.ApiResult
import app.network.Resource
import app.network.ApiCall.service as apiService
import app.network.ApiCall.call as callApi
import com.obveren.attendance.utils.isNotNull
import com.obveren.attendance.utils.currentDate
import com.obveren.attendance.MemberDataV2
import com.obveren.attendance.MemberProfileData
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class ProfileViewModel(application: Application, member: String, val attendanceMode: Boolean) :
    AndroidViewModel(application) {

    /**
     * The mutable holders stay private and are exposed through read-only LiveData, so only this
     * class posts new states.
     */
    private val loadStateData = MutableLiveData<Resource<ApiResult<MemberProfileData>>>()
    val loadStateLive: LiveData<Resource<ApiResult<MemberProfileData>>> = loadStateData

    /**
     * Decoding happens at construction, so a malformed member string makes the view model fail to
     * build with a serialization exception.
     */
    var memberData: MemberDataV2 = Json.decodeFromString<MemberDataV2>(member)
    var currentPhotoPath: String? = null

    val profileStateData = MutableLiveData<ProfileState>()
    val profileState : LiveData<ProfileState> = profileStateData

    val mWorkManager = WorkManager.getInstance(application)

    init {
        // Assigning value directly requires construction on the main thread.
        profileStateData.value = computeProfileState(memberData)
    }

    /**
     * Returns AttendanceNone whenever attendanceMode is false or the member has no clockInTime.
     */
    fun computeProfileState(memberData: MemberDataV2): ProfileState {
        var profileState : ProfileState = ProfileState.AttendanceNone
        if (attendanceMode) {
            // The first check wins, so when both checks hold the result is AttendanceMarked,
            // not AttendanceLate.
            if (memberData.attendance?.clockInTime.isNotNull()) {
                profileState = ProfileState.AttendanceMarked
            } else if (memberData.attendance?.clockInTime.isNotNull()) {
                profileState = ProfileState.AttendanceLate
            }
        }
        return profileState
    }

    /**
     * viewModelScope runs on the main dispatcher, so both value assignments here are allowed
     * without posting.
     */
    fun loadProfileData() {
        viewModelScope.launch {
            // Idle is published before the request so observers can reset before the result
            // arrives.
            loadStateData.value = Resource.ApiResultIdle
            val resource = callApi("error") {
                apiService().getMemberProfile(
                    memberData.collectionId,
                    memberData.memberId,
                    currentDate()
                )
            }
            loadStateData.value = resource
        }
    }


}
