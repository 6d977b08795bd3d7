package g.a.a.attendance.map

/**
 * No actions leave this fragment, so the companion declares no factory methods.
 */
class MemberMapFragmentDirections private constructor() {
    companion object {
    }
}
