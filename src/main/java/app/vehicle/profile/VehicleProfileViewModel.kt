/*
 * Holds a vehicle decoded from a JSON string, works out its starting attendance status, and
 * uploads a new profile photo for it. The upload runs in one IO coroutine: it reads the EXIF
 * orientation, rotates and scales the image, and writes it back into the same file as a JPEG. It
 * then reads those bytes into memory, deletes the file, and sends a multipart vehicle update. On
 * success it reloads the vehicle for the current date. Every step reports through
 * uploadResultState, which isLoading reads.
 */
package app.vehicle.profile

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.core.net.toFile
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.attendance.collection.CollectionRepository
import com.obveren.attendance.VehiclePresentationData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.internal.closeQuietly
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream
import com.obveren.attendance.fragments.attendance.state.AttendanceState
import app.network.ApiCall
import app.network.ApiResult
import app.network.Resource
import com.obveren.attendance.utils.currentDate
import com.obveren.attendance.utils.isNotNull
import com.obveren.attendance.utils.isNull

class VehicleProfileViewModel(
    app: Application,
    vehicle: String, refresh: Boolean
) : AndroidViewModel(app) {

    /**
     * Kept for its contentResolver, which the upload uses to read the image Uri.
     */
    private val application: Application = app
    var photoPath: String? = null
    /**
     * Decoded during construction, so a malformed JSON string makes the constructor throw.
     */
    var vehicle: VehiclePresentationData = Json.decodeFromString<VehiclePresentationData>(vehicle)

    /**
     * Private mutable holder, exposed read-only through attendanceStatusData.
     */
    private val attendanceStatus: MutableLiveData<AttendanceState> = MutableLiveData()
    val attendanceStatusData: LiveData<AttendanceState> = attendanceStatus

    init {
        // A record with neither time is a vehicle that has not clocked in yet.
        var state = if (this.vehicle.attendance?.clockInTime.isNull() && this.vehicle.attendance?.clockOutTime.isNull()) {
            AttendanceState.ClockIn
        } else {
            when {
                // A present clock-in time wins over a clock-out time, so a record with both times
                // shows as ClockOut.
                this.vehicle.attendance?.clockInTime.isNotNull() -> AttendanceState.ClockOut
                this.vehicle.attendance?.clockOutTime.isNotNull() -> AttendanceState.Completed
                else -> AttendanceState.ClockIn
            }
        }

        // A refresh request always starts the status as ClockIn, whatever the attendance times
        // say.
        if (refresh) state = AttendanceState.ClockIn
        // Set with value rather than postValue, so the status is already present when the first
        // observer attaches.
        attendanceStatus.value = state
    }

    @Suppress("SwallowedException")
    fun uploadProfilePhoto(imageUri: Uri) {
        // Runs off the main thread, which is why every result below is sent with postValue.
        viewModelScope.launch(Dispatchers.IO) {
            // Idle is posted first, and isLoading treats that value as an upload in progress.
            uploadResultState.postValue(Resource.ApiResultIdle)

            // toFile only accepts a file-scheme Uri and throws for any other scheme.
            val file: File = imageUri.toFile()
            var orientation = ExifInterface.ORIENTATION_NORMAL
            try {
                application.contentResolver.openInputStream(imageUri).use { stream ->
                    val exif = ExifInterface(stream!!)
                    val orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION)
                    // A missing or non-numeric orientation tag falls back to normal.
                    val orient: Int = orientString?.toIntOrNull() ?: ExifInterface.ORIENTATION_NORMAL
                    orientation = orient
                }
            } catch (e: Exception) {
                // Without readable EXIF data the image is treated as not rotated
            }

            var rotationAngle = 0
            // Mirrored or transposed orientations are not matched, so those images keep an angle
            // of 0.
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> rotationAngle = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> rotationAngle = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> rotationAngle = 270
            }
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            // A file that does not decode as an image ends the coroutine with an error result.
            val bitmap: Bitmap = BitmapFactory.decodeFile(file.path)
                ?: return@launch uploadResultState.postValue(Resource.ResourceError.ApiResultError("Error: invalid image"))
            val matrix = Matrix()
            matrix.setRotate(rotationAngle.toFloat(), bitmap.width / 2f, bitmap.height / 2f)
            // With a matrix, createBitmap returns the rotated bounds, so a 4000x3000 photo rotated
            // 90 degrees becomes 3000x4000.
            val rotatedBitmap: Bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

            // Opening the stream truncates the source file; this is only done after the original
            // has been decoded into memory.
            val outputStream = FileOutputStream(file)

            // Scale the image down to fit into mimicSize x mimicSize, keeping its aspect ratio
            val mimicSize = 750
            var outWidth: Int = mimicSize
            var outHeight: Int = mimicSize
            val ratio: Float = rotatedBitmap.width.toFloat() / rotatedBitmap.height
            // The left side is always 1, so this tests for a portrait image. Example: 1000x2000
            // gives ratio 0.5, so the output is 375x750. A landscape 1500x1000 gives ratio 1.5, so
            // the output is 750x500.
            if (mimicSize.toFloat() / mimicSize > ratio) {
                outWidth = (mimicSize * ratio).toInt()
            } else {
                outHeight = (mimicSize / ratio).toInt()
            }

            val scaledBitmap: Bitmap = Bitmap.createScaledBitmap(rotatedBitmap, outWidth, outHeight, true)

            // Quality 25 trades detail for a small upload.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 25, outputStream)
            scaledBitmap.recycle()
            rotatedBitmap.recycle()
            bitmap.recycle()
            outputStream.closeQuietly()

            // Reads back the compressed JPEG that was just written, not the original photo.
            val inputStream = application.contentResolver.openInputStream(imageUri)
            if (inputStream == null) {
                uploadResultState.postValue(Resource.ResourceError.ApiResultError("Error: Invalid path"))
                return@launch
            }
            val requestBody = inputStream.readBytes()
            inputStream.closeQuietly()
            // The file is deleted only after its bytes are held in memory.
            imageUri.toFile().delete()

            val requestFile: RequestBody = requestBody.toRequestBody("image/jpeg".toMediaType(), 0, requestBody.size)
            val body: MultipartBody.Part = MultipartBody.Part
                .createFormData("image", "image.jpg", requestFile)

            // The multipart form stands for the whole vehicle, so the plate and the driver go
            // along with the photo.
            val fields = hashMapOf<String?, RequestBody?>("plateNumber" to vehicle.plateNumber.toRequestBody())
            // Only the first associate is sent; with no associates the field is left out.
            vehicle.associates?.firstOrNull()?.let { fields["associate"] = it.memberId.toRequestBody() }
            val result = ApiCall.call("Something went wrong!\nPlease try again.", true) {
                ApiCall.apiService().updateVehicleMultipart(body, vehicle.collectionId, vehicle.vehicleId, fields)
            }
            // Any error result from the call is passed to observers unchanged.
            if (result is Resource.ResourceError) {
                uploadResultState.postValue(result)
                return@launch
            }

            val date: String = currentDate()
            // Fetches the updated vehicle for today's date; a null result counts as a failure.
            CollectionRepository.instance.loadVehicles(vehicle.collectionId, vehicle.vehicleId, date) {
                @Suppress("IfNullToElvis")
                if (it != null) {
                    // The loaded vehicle is wrapped with empty strings for the other two ApiResult
                    // fields.
                    uploadResultState.postValue(Resource.ResourceSuccess(ApiResult("", "", it)))
                } else {
                    uploadResultState.postValue(Resource.ResourceError.ApiResultError("Error: Failed to load data"))
                }
            }
        }
    }

    /**
     * Initialised during construction, so it already exists before uploadProfilePhoto can first be
     * called.
     */
    val uploadResultState = MutableLiveData<Resource<ApiResult<VehiclePresentationData>>>()
    val uploadResultData: LiveData<Resource<ApiResult<VehiclePresentationData>>> = uploadResultState

    /**
     * Before any upload the value is null, so this is false; it is true only while Idle is the
     * latest posted value.
     */
    val isLoading: Boolean
        get() = (uploadResultData.value == Resource.ApiResultIdle)
}
