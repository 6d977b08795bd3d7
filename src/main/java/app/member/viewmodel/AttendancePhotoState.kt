/*
 * A single query that tells the member list whether attendance photos may be shown.
 */
package app.member.viewmodel

interface AttendancePhotoState {
    fun isPhotoShown(): Boolean
}
