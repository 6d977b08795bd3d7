package app.visitor.profile

import app.network.ApiCall
import com.obveren.attendance.utils.currentDate as currentDayStartInUtc
import com.obveren.attendance.utils.currentTime as currentClock
import com.obveren.attendance.PostAttendanceData

class PostAttendanceCoroutine(
    private val collectionId: String,
    private val memberId: String,
    private val location: String,
    private val status: String,
    private val remarks: String,
) {

    /**
     * Both timestamps are taken when invoked: markedForDates is today's start in UTC, markedAtTime
     * the current clock. The file-upload and dashboard flags are sent as null.
     */
    suspend operator fun invoke() = ApiCall.service().postAttendance(
        collectionId, memberId,
        PostAttendanceData(
            markedForDates = currentDayStartInUtc(),
            markedAtTime = currentClock(),
            isfromFileUpload = null,
            fromDashboardDetails = null,
            locationName = location, remarks = remarks, status = status,
        )
    )
}
