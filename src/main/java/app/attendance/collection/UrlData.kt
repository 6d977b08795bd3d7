/*
 * Gson model holding a nullable photo URL read from photoUrl.
 */
package app.attendance.collection

import com.google.gson.annotations.SerializedName

data class UrlData(@SerializedName("photoUrl") var url: String?)
