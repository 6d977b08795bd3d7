package app.photo.data

/**
 * Each property's annotation key repeats that property's own name.
 */
data class PhotoData(@g.d.e.r.b("memberId") val memberId:String,
						  @g.d.e.r.b("collectionId") val collectionId:String,
						  @g.d.e.r.b("memberName") val memberName:String)
