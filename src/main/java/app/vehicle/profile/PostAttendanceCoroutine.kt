package app.vehicle.profile

import app.network.ApiCall
import com.obveren.attendance.utils.currentDate
import com.obveren.attendance.utils.currentTime
import com.obveren.attendance.VehicleAttendancePost

class PostAttendanceCoroutine(
    private val collectionId: String,
    private val vehicleId: String
) {
    /**
     * The time and date are read when run is called; the server clocks the vehicle in on the
     * day's first post and out on later ones.
     */
    suspend fun run() =
        ApiCall.service().postVehicleAttendance(collectionId, vehicleId, VehicleAttendancePost(currentDate(), currentTime()))
}
