/*
 * Deletes the session of the dialog's collection on the server and tells the user when that fails.
 * A 200 or 204 reply returns silently, and any other status or thrown exception ends in a toast.
 */
package app.attendance.session

import android.widget.Toast
import app.log.AppLog
import app.network.ApiCall
import com.obveren.attendance.dialogs.session.DialogCreateSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.obveren.attendance.utils.showToast

suspend fun deleteSessionId(session: DialogCreateSession) {
    try {
        val api = ApiCall.getApi()
        val response = api.deleteSession(session.args.collectionId)
        if (response.raw().code == 200 || response.raw().code == 204)
            return
        // 481: the session has already expired on the server
        if (response.raw().code == 481){
            // The toast and dismiss run on the main thread through withContext, so the caller can
            // run this on any dispatcher; only 481 also closes the dialog.
            withContext(Dispatchers.Main) {
                session.showToast("Session already expired")
                session.dismiss()
            }
        } else {
            withContext(Dispatchers.Main) { session.showToast("Error: ${response.raw().code}", Toast.LENGTH_LONG) }
        }
    } catch (e: Exception){
        AppLog.logError(e)
        withContext(Dispatchers.Main) { session.showToast("Error: ${e.message ?: e}", Toast.LENGTH_LONG) }
    }
}
