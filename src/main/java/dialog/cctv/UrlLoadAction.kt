/*
 * Turns a vehicle search result into the dialog's next step. A success with a vehicleId fetches
 * the vehicle's presentation on the IO dispatcher and navigates to the vehicle profile. A result
 * with only a plate number navigates to enrollment with the snapshot uri. Any other success, and
 * both API error kinds, close the dialog with a toast. Every path works through holder.dialog, its
 * args and its urlViewModel, and other Resource states do nothing.
 */
package dialog.cctv

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import app.network.ApiCall
import app.network.ApiResult
import app.network.Resource
import com.obveren.attendance.utils.currentDate
import com.obveren.attendance.utils.showToast
import com.obveren.attendance.R
import com.obveren.attendance.VehicleSearchData
import com.obveren.attendance.dialogs.dia_cctv.DialogUrlLoad.ViewStateObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class UrlLoadAction(private val holder :ViewStateObserver,private val result: Resource<*>) {



    suspend operator fun invoke() {
        when (result) {
            is Resource.ResourceSuccess<*> -> {
                // The payload is taken as ApiResult<VehicleSearchData?>; a null data or a null
                // vehicleId falls to the else branch.
                val response = result.data as ApiResult<VehicleSearchData?>
                val data = response.data
                if (data != null && data.vehicleId != null) {
                    // The profile route carries no image uri, so the snapshot is deleted as soon
                    // as a known vehicle is found.
                    holder.dialog.urlViewModel.deleteCachedFile()
                    // The presentation request runs on the IO dispatcher. When it fails or returns
                    // no data, the dialog closes with a toast.
                    val presentationData = withContext(Dispatchers.IO) {
                        val collectionId: String = holder.dialog.args.collectionId

                        // runCatching turns any exception from the request into null; the call
                        // uses the dialog's collectionId and today's date from currentDate().
                        runCatching { ApiCall.getApi().getVehiclePresentation(collectionId, data.vehicleId ,currentDate()) }.getOrNull()

                    }?.data
                    presentationData
                        ?: return holder.dialog.run { dismiss(); showToast("Something went wrong. Please try again.") }
                    delay(20)
                    val controller = holder.dialog.findNavController()
                    val bundle = Bundle()
                    bundle.putString("collectionId", holder.dialog.args.collectionId)
                    // The presentation data crosses navigation as a JSON string under "vehicle".
                    bundle.putString("vehicle", Json.encodeToString(presentationData))
                    bundle.putString("selectedDate", holder.dialog.args.selectedDate)
                    controller.navigate(R.id.action_dialogUrlLoad_to_vehicleProfileFragment, bundle, null)
                } else {
                    // Reached when data is null or has no vehicleId; a plate number alone leads to
                    // enrollment.
                    val searchData: VehicleSearchData? = (result.data as ApiResult<VehicleSearchData?>).data
                    if (searchData?.plateNumber != null) {
                        delay(20)
                        val controller = holder.dialog.findNavController()
                        val bundle = Bundle()
                        bundle.putString("collectionId", holder.dialog.args.collectionId)
                        bundle.putString("plateNumber", searchData.plateNumber)
                        // The snapshot file is kept on this path, and its uriData goes to the
                        // enroll screen as JSON.
                        bundle.putString("imageUri", Json.encodeToString(holder.dialog.urlViewModel.uriData))
                        bundle.putString("selectedDate", holder.dialog.args.selectedDate)
                        // The "vehicle" key is put with a null value, so it exists but carries
                        // nothing.
                        bundle.putString("vehicle", null)
                        controller.navigate(R.id.action_dialogUrlLoad_to_vehicleEnrollFragment, bundle, null)
                    } else {
                        // Neither a vehicleId nor a plate number came back, so the snapshot is
                        // removed and the dialog closes.
                        holder.dialog.urlViewModel.deleteCachedFile()
                        holder.dialog.dismiss()
                        holder.dialog.showToast("Something went wrong. Please try again.")
                    }
                }
            }
            is Resource.ResourceError.ApiResultMessage -> {
                // The snapshot is deleted before the toast, whatever the code.
                holder.dialog.urlViewModel.deleteCachedFile()
                // 480: number plate not recognized
                if (result.code != 480) holder.dialog.showToast(result.message) else holder.dialog.showToast(
                    holder.dialog.getString(R.string.number_plate_not_recognized)
                )
                holder.dialog.dismiss()
            }
            is Resource.ResourceError.ApiResultError -> {
                // This branch shows the message and dismisses but leaves the cached snapshot in
                // place.
                holder.dialog.showToast(result.message)
                holder.dialog.dismiss()
            }
            else -> {
            }
        }
    }
}
