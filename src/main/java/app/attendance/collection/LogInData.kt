package app.attendance.collection

/**
 * Holds the user id, password and _type; none may be null.
 */
data class LogInData(
    val userId: String,
    val password: String,
    val _type: String,
)
