/*
 * Holds the plate number and optional associate id sent to patch a vehicle.
 */
package com.obveren.attendance

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class VehiclePatchData(
    @SerializedName("plateNumber") val plateNumber: String,
    @SerializedName("associate") val associateId: String?
)
