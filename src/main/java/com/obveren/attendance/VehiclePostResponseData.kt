/*
 * Captures the vehicle id that Gson reads from the response's "_id" key.
 */
package com.obveren.attendance

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class VehiclePostResponseData(
    @SerializedName("_id") val vehicleId: String
)
