/*
 * Posts one attendance entry for a member of a collection through the API service, packing the
 * optional meeting and purpose fields into the request body.
 */
package app.visitor.profile

import app.network.ApiCall
import com.obveren.attendance.utils.currentDate
import com.obveren.attendance.utils.currentTime
import com.obveren.attendance.PostAttendanceData

/**
 * Nulls in the three optional fields pass through unchanged; only the two IDs are sent outside the
 * body.
 */
class PostAttendanceCoroutine(
    private val collectionId: String,
    private val memberId: String,
    private val meetingWith: String?,
    private val meetingWithMember: String?,
    private val purposeOfVisit: String?,
) {

    /**
     * Both timestamps are taken when invoked: the day is today's date, the clock the current
     * time.
     */
    suspend operator fun invoke() = ApiCall.service().postAttendance(
        collectionId, memberId,
        PostAttendanceData(
            dayStartInUTC = currentDate(),
            clock = currentTime(),
            meetingWith = meetingWith, meetingWithMember = meetingWithMember, purposeOfVisit = purposeOfVisit,
        )
    )
}
