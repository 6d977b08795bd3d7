package app.attendance.collection

/**
 * Holds the user id, token and _type; none may be null.
 */
data class LogInData(
    val userId: String,
    val token: String,
    val _type: String,
)
