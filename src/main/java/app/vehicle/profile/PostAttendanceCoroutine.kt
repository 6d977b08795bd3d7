package app.vehicle.profile

import app.network.ApiCall
import com.obveren.attendance.utils.currentDate
import com.obveren.attendance.utils.currentTime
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
        ApiCall.service().postVehicleAttendance(vehicleId, attendanceDate, VehicleAttendancePost(currentDate(), currentTime()))
}
