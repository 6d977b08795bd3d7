package app.vehicle.profile

import app.network.result.ApiCall
import app.util.currentDate
import app.util.currentTime
import com.obveren.attendance.VehicleAttendancePost

class PostAttendanceCoroutine(
    private val vehicleId: String,
    private val attendanceDate: String
) {
    /**
     * The time and date are read when run is called. attendanceDate is sent separately and can
     * differ from them.
     */
    suspend fun run() =
        ApiCall.api().postVehicleAttendance(vehicleId, attendanceDate, VehicleAttendancePost(currentTime(), currentDate()))
}
