/*
 * Sends a new member, built from the dialog's fields, to the service for the collection held by
 * the dialog's view model. Every caught failure becomes a long toast on the dialog and yields
 * null, so a null result means the user has already been told.
 */
package app.dialog.member

import android.widget.Toast
import app.attendance.collection.MemberCreateData
import app.network.ApiCall
import app.network.ApiResult
import com.obveren.attendance.dialogs.dia_member.DialogMember
import retrofit2.HttpException
import java.net.HttpURLConnection
import com.obveren.attendance.utils.showToast

suspend fun createMemberCoroutine(
    dialog:DialogMember,
    memberName:String,
    memberCode:String,
    memberPhone:String,
    memberGroup:String
):ApiResult<Any>?{
    return try {
        runInBackground{ ApiCall.getService().addMember(dialog.getViewModel().collectionId,
            MemberCreateData(memberName, memberCode, memberGroup, memberPhone))}
    } catch (e: HttpException){
        // Each HTTP status picks one message: 481 shows the limit message, while 500 falls to the
        // else branch and shows "Error: 500".
        when(e.code()){
            HttpURLConnection.HTTP_UNAUTHORIZED-> dialog.showToast("Error: 401 Bad request", Toast.LENGTH_LONG)
            HttpURLConnection.HTTP_FORBIDDEN->dialog.showToast("Student name Already exist", Toast.LENGTH_LONG)
            481->dialog.showToast("Maximum students limit reached", Toast.LENGTH_LONG)
            else->{
                dialog.showToast("Error: ${e.code()}", Toast.LENGTH_LONG)
            }
        }
        null
    } catch (e: Exception){
        // HttpException is itself an Exception, so the clause above catches it first. Any other
        // exception shows its message, or the exception itself when the message is null.
        dialog.showToast("Error: ${e.message ?: e}", Toast.LENGTH_LONG)
        null
    }
}
