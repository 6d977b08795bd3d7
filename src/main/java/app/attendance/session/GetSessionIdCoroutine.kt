/*
 * Fetches the session of the dialog's collection and returns its data, or null when the request
 * fails.
 */
package app.attendance.session

import android.widget.Toast
import app.attendance.collection.SessionResponseData
import app.log.AppLog
import app.network.ApiCall
import com.obveren.attendance.dialogs.session.DialogCreateSession
import retrofit2.HttpException
import com.obveren.attendance.utils.showToast

suspend fun getSessionId(
    session: DialogCreateSession,
): SessionResponseData? {
    try {
        val api = ApiCall.getApi()
        val response = api.getSessions(
            session.args.collectionId
        )
        return response.data
    } catch (e: HttpException){
        when (e.code()) {
            401 -> session.showToast("Error: unauthorized request", Toast.LENGTH_LONG)
            // A 481 status is only logged, so the caller receives null with no toast shown, unlike
            // every other failure here.
            481 -> AppLog.log("no session found")
            else -> session.showToast("Error: ${e.code()}", Toast.LENGTH_LONG)
        }
    } catch (e: Exception) {
        session.showToast("Error: ${e.message ?: e}", Toast.LENGTH_LONG)
    }

    return null
}
