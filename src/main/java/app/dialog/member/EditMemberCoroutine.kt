/*
 * Sends edited member fields as a patch for the member and collection ids held by the dialog's
 * view model, returning the response body on success. Every caught failure shows a long toast on
 * the dialog and returns null.
 */
package app.dialog.member

import android.util.Log
import android.widget.Toast
import com.obveren.attendance.MemberPatchData
import com.obveren.attendance.dialogs.dia_member.DialogMember
import okhttp3.ResponseBody
import app.network.ApiCall
import retrofit2.HttpException
import java.net.HttpURLConnection
import com.obveren.attendance.utils.showToast

suspend fun editMemberCoroutine(
    dialog:DialogMember,
    memberName:String,
    memberCode:String,
    memberPhone:String,
    memberGroup:String
):ResponseBody?{
    return try {
        runInBackground{
            ApiCall.getService().patchMember(
                dialog.getViewModel().collectionId,
                dialog.getViewModel().memberId,
                MemberPatchData(
                    memberName,
                    memberCode,
                    memberPhone,
                    memberGroup
                )
            )
        }
    } catch (e: HttpException){
        // There is no 481 branch here, unlike member creation, so that status falls to the else
        // branch and shows "Error: 481".
        Log.d("DIALOG-UPDATE","http")
        when(e.code()){
            HttpURLConnection.HTTP_UNAUTHORIZED->dialog.showToast("Error: 401 Bad request", Toast.LENGTH_LONG)
            HttpURLConnection.HTTP_FORBIDDEN->dialog.showToast("Student name Already exist", Toast.LENGTH_LONG)
            else->{
                dialog.showToast("Error: ${e.code()}", Toast.LENGTH_LONG)
            }
        }
        null
    } catch (e:Exception){
        // Every non-HTTP exception shows this same connectivity message whatever its cause, and
        // the exception's own message is never shown.
        dialog.showToast("Please check your internet connection and try again!", Toast.LENGTH_LONG)
        null
    }
}
