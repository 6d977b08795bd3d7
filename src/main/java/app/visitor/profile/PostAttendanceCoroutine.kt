package app.visitor.profile

import app.network.ApiCall
import com.obveren.attendance.utils.currentDate as currentDayStartInUtc
import com.obveren.attendance.utils.currentTime as currentClock
import com.obveren.attendance.PostAttendanceData

class PostAttendanceCoroutine(
    private val collectionId: String,
    private val memberId: String,
    private val meetingWith: String?,
    private val meetingWithMember: String?,
    private val purposeOfVisit: String?,
) {

    /**
     * Both timestamps are taken when invoked: the date is today's start in UTC, the clock the
     * current time.
     */
    suspend operator fun invoke() = ApiCall.service().postAttendance(
        collectionId, memberId,
        PostAttendanceData(
            dayStartInUTC = currentDayStartInUtc(),
            clock = currentClock(),
            meetingWith = meetingWith, meetingWithMember = meetingWithMember, purposeOfVisit = purposeOfVisit,
        )
    )
}
