/*
 * Posts an attendance record for one member of a collection and, once the call succeeds, asks the
 * view model to reload that collection's member data for attendanceDate. The record is stamped
 * with currentDate() and currentTime() at the moment of the call, so attendanceDate only selects
 * what is reloaded. Errors are logged, and idle or loading results do nothing.
 */
package app.member.statistics

import com.obveren.attendance.PostAttendanceData
import app.network.ApiCall
import app.network.Resource
import app.log.AppLog
import com.obveren.attendance.utils.currentDate
import com.obveren.attendance.utils.currentTime

class MarkAttendanceContinuation(
    val viewModel: MemberStatisticsViewModel,
    val collectionId: String,
    val memberId: String,
    val attendanceDate: String
) {

    suspend fun invokeSuspend() {

        val result =  ApiCall.safeApiCall("Please check your internet connection and try again.") {
                val api = ApiCall.apiService()
                api.postAttendance(collectionId, memberId, PostAttendanceData(
                    currentDate(), currentTime()))
        }

        when (result) {
            is Resource.ResourceSuccess -> {
                viewModel.loadMemberData(collectionId, attendanceDate)
            }
            Resource.ApiResultIdle, Resource.ResourceLoading -> {}
            is Resource.ResourceError -> {
                AppLog.log("error")
            }
        }
    }
}
