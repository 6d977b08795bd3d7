/*
 * Sends a rename of the dialog's collection to the server and shows any failure to the user as a
 * long toast. updateCollectionRequest returns the response body on success and null after any
 * caught failure.
 */
package app.collection.edit

import android.widget.Toast
import app.network.ApiCall
import com.obveren.attendance.utils.showToast as toast
import com.obveren.attendance.dialogs.edit_collection.DialogEditCollection
import retrofit2.HttpException
import okhttp3.ResponseBody

suspend fun DialogEditCollection.updateCollectionRequest(collectionName : String)
: ResponseBody? {
    try {
        val service = ApiCall.service()
        // Any exception in this block is caught below and shown as a toast.
        val collectionId
                = args.collectionId

        return service.updateCollection(
            collectionId, CollectionPatchData(collectionName)
        )
    } catch(e: HttpException) {
        // Only 401 and 403 have their own texts; any other status shows its number, for example
        // "Error: 500".
        when(e.code()) {
            401 -> {
                toast(
                    "Error: 401 Bad request", Toast.LENGTH_LONG
                )
            }
            403 -> {
                toast(
                    "Collection name Already exist", Toast.LENGTH_LONG
                )
            }
            else -> {
                toast(
                    "Error: ${e.code()}", Toast.LENGTH_LONG
                )
            }
        }
    } catch(e: Exception) {
        toast(
            "Please check your internet connection and try again!", Toast.LENGTH_LONG
        )
    }

    return null
}
