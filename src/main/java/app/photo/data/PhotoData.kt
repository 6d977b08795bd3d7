/*
 * Immutable Gson-mapped record pairing member and collection ids with the member's name.
 */
package app.photo.data

import com.google.gson.annotations.SerializedName

data class PhotoData(@SerializedName("memberId") val memberId:String,
						  @SerializedName("collectionId") val collectionId:String,
						  @SerializedName("memberName") val memberName:String)
