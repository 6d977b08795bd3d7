/*
 * Gson-serialized request carrying a required name and a nullable copyFrom value.
 */
package app.attendance.collection

import com.google.gson.annotations.SerializedName

data class CollectionCreateRequest(
    @SerializedName("name") val name: String,
    @SerializedName("copyFrom") val copyFrom: String?
)
