/*
 * Pairs a vehicle id, read by Gson from "_id", with its plate number.
 */
package com.obveren.attendance

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class VehicleSearchData(
    @SerializedName("_id") val vehicleId: String,
    @SerializedName("plateNumber") val plateNumber: String
)
