/*
 * Gson model of a session reply; collectionId and allowEnroll are private, while code and the
 * non-null expiresInSecs are readable.
 */
package app.attendance.collection

import com.google.gson.annotations.SerializedName

data class SessionResponseData(
    @SerializedName("collectionId") private var collectionId: String?,
    @SerializedName("code") var code: String?,
    @SerializedName("allowEnroll") private var allowEnroll: Boolean,
    @SerializedName("expiresInSecs") var expiresInSecs: Long
)
