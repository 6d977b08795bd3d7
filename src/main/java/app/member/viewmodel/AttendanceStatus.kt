/*
 * The three attendance states for a member: none recorded, present, or absent.
 */
package app.member.viewmodel

enum class AttendanceStatus {
    NONE, PRESENT, ABSENT
}
