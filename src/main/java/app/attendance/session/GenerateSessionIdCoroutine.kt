/*
 * Creates a new session on the server for the dialog's collection and returns its data, or null on
 * any failure. The selected date is converted with toApiDate and sent with currentTime, the expiry
 * and the test flag. HTTP errors become toasts chosen by status code, with 482 reported as an
 * existing session, and other exceptions show their message.
 */
package app.attendance.session

import android.widget.Toast
import app.attendance.collection.SessionResponseData
import app.network.ApiCall
import com.obveren.attendance.dialogs.session.DialogCreateSession
import retrofit2.HttpException
import com.obveren.attendance.utils.showToast
import com.obveren.attendance.utils.currentTime
import com.obveren.attendance.utils.toApiDate

suspend fun generateSessionID(
    session: DialogCreateSession,
    expiresIn: String,
    testMode: Boolean
): SessionResponseData? {
    try {
        val api = ApiCall.getApi()
        val response =
            api.createSession(
                session.args.collectionId,
                session.args.selectedDate.toApiDate(),
                currentTime(),
                expiresIn,
                testMode
            )
        return response.data
    } catch (e: HttpException) {
        when (e.code()) {
            401 -> session.showToast("Error: 401 Bad request", Toast.LENGTH_LONG)
            482 -> session.showToast("Session Already exist", Toast.LENGTH_LONG)
            else -> session.showToast("Error: ${e.code()}", Toast.LENGTH_LONG)
        }
    } catch (e: Exception) {
        session.showToast("Error: ${e.message ?: e}", Toast.LENGTH_LONG)
    }
    return null
}
