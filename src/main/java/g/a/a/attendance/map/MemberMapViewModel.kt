/*
 * Decodes a JSON list of members once, at construction, and keeps two filtered lists: members
 * whose attendance has a geoIn value and those with a geoOut value. Malformed JSON makes the
 * constructor throw. None of the three lists changes after construction.
 */
package g.a.a.attendance.map

import androidx.lifecycle.ViewModel
import com.obveren.attendance.utils.isNotNull as hasValue
import com.obveren.attendance.MemberDataV2
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class MemberMapViewModel(geoMemberData: String) : ViewModel() {

    val members = Json.decodeFromString<List<MemberDataV2>>(geoMemberData)

    val membersWithLocation = members.filter { it.attendance?.geoIn.hasValue() }
    val membersWithClockOutLocation = members.filter { it.attendance?.geoOut.hasValue() }
}
