/*
 * Three singleton attendance states shown on a member's profile.
 */
package app.profile

sealed class ProfileState {
    object AttendanceMarked : ProfileState()
    object AttendanceNone : ProfileState()
    object AttendanceLate : ProfileState()
}
