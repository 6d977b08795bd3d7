/*
 * Lists the states of the session dialog; only InProgress carries the server's session data.
 */
package app.attendance.session

import app.attendance.collection.SessionResponseData

sealed class SessionState {
    object Idle : SessionState()
    data class InProgress(val sessionResponseData: SessionResponseData) : SessionState()
    object Failed : SessionState()
    object Done : SessionState()
}
