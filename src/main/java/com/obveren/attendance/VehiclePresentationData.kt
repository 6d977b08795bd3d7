/*
 * Describes one vehicle for display, with optional brand, photo, attendance record and associate
 * list.
 */
package com.obveren.attendance

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * Gson fills vehicleId from the "_id" key and leaves nullable fields null when they are absent.
 */
@Serializable
data class VehiclePresentationData(
    @SerializedName("_id") val vehicleId: String,
    @SerializedName("collectionId") val collectionId: String,
    @SerializedName("plateNumber") val plateNumber: String,
    @SerializedName("brand") val brand: String?,
    @SerializedName("photoUrl") val photoUrl: String?,
    @SerializedName("attendance") val attendance: VehicleAttendanceData?,
    @SerializedName("associates") val associates: List<VehicleAssociateData>?
)
