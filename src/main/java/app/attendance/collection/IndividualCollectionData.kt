/*
 * Gson model for one collection entry: _id maps to collectionId, alongside a name and nested
 * member data, all nullable.
 */
package app.attendance.collection

import com.google.gson.annotations.SerializedName
import com.obveren.attendance.MemberDataV2

data class IndividualCollectionData(@SerializedName("_id") var collectionId: String?,
                                    @SerializedName("name") var name: String?,
                                    @SerializedName("member")  var memberData : MemberDataV2?)
