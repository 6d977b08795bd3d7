/*
 * Posts one member's attendance for a date, then patches only that member's entry in the
 * repository's shared member list with the clock-in time the server returns.
 */
package app.member.viewmodel

import app.attendance.collection.CollectionRepository
import app.network.ApiCall
import app.network.ApiResult
import app.network.Resource2
import com.obveren.attendance.utils.currentTime
import com.obveren.attendance.PostAttendanceData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.obveren.attendance.utils.toApiDate

/**
 * After withContext returns, the LiveData is written through value, so this must be called from a
 * coroutine on the main thread; errors from the post propagate to the caller.
 */
suspend fun markAttendance(viewModel: MemberViewModel, collectionId: String, uid: String, date: String) {
    val record = withContext(Dispatchers.IO) {
        ApiCall.service().postMemberAttendance(collectionId, uid, PostAttendanceData(date.toApiDate(), currentTime()))
    }.data?.firstOrNull()

    // A missing body or an empty record list leaves local state untouched.
    if (record != null) {
        val clockTime = record.clockIn
        val liveData = viewModel.collectionRepository.memberCollectionLiveData
        val currentState = liveData.value
        // Only a loaded list is patched; any other state, or null, is left as is.
        if (currentState is Resource2.SuccessState) {
            currentState.result.data?.let { currentList ->
                val position = currentList.indexOfFirst { it.memberId == uid }
                // A uid not present in the list changes nothing.
                if (position != -1) {
                    // The entry is replaced in a copy, leaving the list held by the current state
                    // unchanged.
                    val mutable = currentList.toMutableList()
                    val m = mutable[position]
                    mutable[position] = CollectionRepository.withAttendance(m, clockTime)
                    liveData.value = Resource2.SuccessState(ApiResult("","", mutable))
                }
            }
        }
    }
}
