/*
 * Gson model for one collection. Every field is nullable and defaults to null, so a key missing
 * from the JSON stays null. The id is read from the "_id" key.
 */
package app.attendance.collection

import com.google.gson.annotations.SerializedName

data class CollectionData(
    @SerializedName("name") var collectionName: String? = null,
    @SerializedName("_id") var collectionId: String? = null,
    @SerializedName("totalClasses") var totalClasses: Long? = null,
    @SerializedName("avgAttendance") var avgAttendance: Float? = null,
    @SerializedName("todayAttendancePercentage") var todayAttendancePercentage: Double? = null,
)
