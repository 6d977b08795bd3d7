/*
 * The two kinds of clock event: clocking in or clocking out.
 */
package g.a.a.attendance.map

enum class ClockType {
    CLOCK_IN, CLOCK_OUT
}
