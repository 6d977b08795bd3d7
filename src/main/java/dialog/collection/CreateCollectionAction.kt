/*
 * Sends a create-collection request with the class name and optional class code. It returns the
 * API result, or null after showing a long toast on the dialog, so callers see failures as null
 * rather than as exceptions.
 */
package dialog.collection

import android.widget.Toast
import app.attendance.collection.CollectionCreateRequest
import app.network.ApiCall
import app.network.ApiResult
import com.obveren.attendance.utils.showToast
import com.obveren.attendance.dialogs.create_collection.DialogCreateCollection
import retrofit2.HttpException

class CreateCollectionAction(private val dialog: DialogCreateCollection, private val className: String, private val classCode: String?) {

     suspend operator fun invoke(): ApiResult<*>? {
        return try {
            ApiCall.getApi().createCollection(CollectionCreateRequest(className, classCode))
        } catch (e: HttpException) {

            // Statuses 401 and 403 get fixed messages, and any other status shows its code, so a
            // 500 shows "Error: 500".
            when (e.code()) {
                401 -> dialog.showToast("Error: 401 Bad request", Toast.LENGTH_LONG)
                403 -> dialog.showToast("Class name Already exist", Toast.LENGTH_LONG)
                else -> dialog.showToast("Error: ${e.code()}", Toast.LENGTH_LONG)

            }
            null

        } catch (e: Exception) {
            dialog.showToast("Error: ${e.message ?: e}", Toast.LENGTH_LONG)
            null
        }
    }

}
