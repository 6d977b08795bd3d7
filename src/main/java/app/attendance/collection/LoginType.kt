/*
 * The two login kinds that LoginResponse maps its type into.
 */
package app.attendance.collection

enum class LoginType {
    INDIVIDUAL, KIOSK
}
