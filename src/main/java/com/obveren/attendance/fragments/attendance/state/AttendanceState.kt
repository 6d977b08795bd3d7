package com.obveren.attendance.fragments.attendance.state

/**
 * Where a vehicle's day stands: not clocked in yet, clocked in (clock out next), or done.
 */
sealed class AttendanceState {
    object ClockIn : AttendanceState()
    object ClockOut : AttendanceState()
    object Completed : AttendanceState()
}
