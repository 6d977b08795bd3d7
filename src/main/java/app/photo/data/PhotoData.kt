package app.photo.data

import com.google.gson.annotations.SerializedName as b

/**
 * Each property's annotation key repeats that property's own name.
 */
data class PhotoData(@b("memberId") val memberId:String,
						  @b("collectionId") val collectionId:String,
						  @b("memberName") val memberName:String)
