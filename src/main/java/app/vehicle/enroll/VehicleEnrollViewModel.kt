/*
 * Takes a vehicle's plate number, optional associate and a cached photo, and sends them to the
 * server to create or update the vehicle. The result is published through `result` as a
 * `Resource`. Before upload, a photo not yet marked compressed is rotated upright from its EXIF
 * orientation and rewritten in place as a JPEG at quality 25, and `cachedPhotoData` is then marked
 * compressed. The file's bytes go out as a multipart "image" part. On success, the vehicles are
 * reloaded through `CollectionRepository`, and the returned presentation becomes the success
 * value. The initial presentation JSON is decoded lazily and read through `vehiclePresentation`.
 */
package app.vehicle.enroll

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.core.net.toFile
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.attendance.collection.CollectionRepository
import app.log.AppLog
import app.network.ApiCall
import app.network.ApiResult
import app.network.Resource
import com.obveren.attendance.utils.isNotNull
import com.obveren.attendance.SearchMemberData
import com.obveren.attendance.UriData
import com.obveren.attendance.VehiclePatchData
import com.obveren.attendance.VehiclePostResponseData
import com.obveren.attendance.VehiclePresentationData
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.closeQuietly

class VehicleEnrollViewModel(val app: Application, presentation: String?) :
    AndroidViewModel(app) {
    /**
     * Decodes the JSON only on the first read of `vehiclePresentation`; a null `presentation`
     * yields null, and malformed JSON throws at that read, not at construction.
     */
    private val presentationLazy = lazy {
        presentation?.run {
            Json.decodeFromString<VehiclePresentationData>(this)
        }
    }

    /**
     * Receives either an error posted straight from a request, or a success wrapping the
     * presentation that `CollectionRepository.loadVehicles` hands back after a successful request.
     */
    private val resultLiveData = MutableLiveData<Resource<VehiclePresentationData>>()
    val result: LiveData<Resource<VehiclePresentationData>> = resultLiveData

    var memberChanged = false
    var plateChanged = false
    var photoChanged = false

    /**
     * Photo awaiting upload; `isCompressed` records that the file has already been rotated and
     * re-encoded, so a repeated upload sends it as is. `addNewVehicle` requires it to be non-null.
     */
    var cachedPhotoData: UriData? = null
    var lastPhotoUri: Uri? = null

    /**
     * Deletes the cached photo file when the ViewModel goes away; any exception, such as from a
     * URI that `toFile` cannot convert, is swallowed so clearing never fails.
     */
    override fun onCleared() {
        try {
            cachedPhotoData?.toUri()?.toFile()?.delete()
            cachedPhotoData = null
        } catch (e: Exception) {
        }
    }

    /**
     * Runs on the IO dispatcher; text fields become multipart parts keyed by field name, and
     * "associate" is added only when a member was chosen.
     */
    fun addNewVehicle(collectionId: String, plateNumber: String, associate: SearchMemberData?) =
        viewModelScope.launch(Dispatchers.IO) {

            val information = HashMap<String?, okhttp3.RequestBody?>()
            information["plateNumber"] =
                plateNumber.toRequestBody()
                    .run {
                        this
                    }
            if (associate.isNotNull()) {
                information["associate"] =
                    associate.memberId.toRequestBody()
                        .run {
                            this
                        }
            }


            // The `!!` throws inside the coroutine if no photo was cached before this call.
            cachedPhotoData!!.run {
                val uri = this.toUri()
                val file = uri.toFile()

                if (!this.isCompressed) {
                    var orientation = ExifInterface.ORIENTATION_NORMAL
                    var angle = 0
                    try {
                        app.contentResolver.openInputStream(uri)?.use {
                            val attribute =
                                ExifInterface(it).getAttribute(ExifInterface.TAG_ORIENTATION)
                            orientation = attribute?.toIntOrNull() ?: ExifInterface.ORIENTATION_NORMAL
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // Maps the EXIF tag to degrees; for example ORIENTATION_ROTATE_90 gives
                        // 90, while a missing, unparsable or unreadable tag leaves NORMAL and
                        // gives 0, so the image is kept as stored.
                        angle = when (orientation) {
                            ExifInterface.ORIENTATION_ROTATE_90 -> 90
                            in arrayOf(ExifInterface.ORIENTATION_ROTATE_180) -> 180
                            ExifInterface.ORIENTATION_ROTATE_270 -> 270
                            else -> 0
                        }
                        AppLog.log("rotation $angle")
                    }
                    BitmapFactory.Options().run {
                        inJustDecodeBounds = true
                        // If the file cannot be decoded as an image, posts an error and ends the
                        // whole coroutine, so nothing is uploaded.
                        val bitmap = BitmapFactory.decodeFile(file.path)
                            ?: return@launch resultLiveData.postValue(Resource.ResourceError.ApiResultError("Error: invalid image"))
                        val matrix = Matrix()
                        // Rotates about the image centre; a 4000x3000 photo pivots at (2000,
                        // 1500), and with angle 90 `createBitmap` returns a 3000x4000 bitmap.
                        matrix.setRotate(
                            angle.toFloat(),
                            bitmap.width.toFloat() / 2,
                            bitmap.height.toFloat() / 2
                        )
                        val resizedBitmap =
                            Bitmap.createBitmap(
                                bitmap,
                                0,
                                0,
                                bitmap.width,
                                bitmap.height,
                                matrix,
                                true
                            )
                        // Overwrites the very file that was decoded, so the later read and the
                        // upload see the rotated JPEG at quality 25.
                        val fileOutputStream = FileOutputStream(file)
                        resizedBitmap.compress(
                            Bitmap.CompressFormat.JPEG,
                            25,
                            fileOutputStream
                        )
                        resizedBitmap.recycle()
                        bitmap.recycle()
                        fileOutputStream.closeQuietly()
                    }
                    // Marks the photo done so a repeated call skips a second lossy
                    // rotate-and-compress of the same file.
                    cachedPhotoData = this.copy(isCompressed = true)
                }

                // Reopens the file after any rewrite, so the bytes sent are the final version on
                // disk.
                val inputStream = app.contentResolver.openInputStream(uri)
                if (inputStream == null) {
                    resultLiveData.postValue(Resource.ResourceError.ApiResultError("Error: invalid stream"))
                    return@launch
                }
                // Loads the whole image into memory because the request body is built from a byte
                // array.
                val imageBytes = readBytes(inputStream)
                inputStream.closeQuietly()
                val requestBody =
                    imageBytes.toRequestBody(
                        "image/jpeg".toMediaType(),
                        0,
                        imageBytes.size
                    )
                // Wraps the bytes as form field "image" with file name "image.jpg", alongside the
                // text parts in `information`.
                val multipartBody = MultipartBody.Part.createFormData(
                    "image",
                    "image.jpg",
                    requestBody
                )

                ApiCall.execute("Please Check your internet connection and try again!", true) {
                    ApiCall.service().createVehicle(multipartBody, collectionId, information)
                }.run {
                    when (this) {
                        is Resource.ResourceSuccess -> {
                            // On success, reloads the collection's vehicles with the new id from
                            // the response, and publishes what the callback receives; the `!!`
                            // throws if that is null.
                            CollectionRepository.instance.loadVehicles(collectionId, data.data?.vehicleId){ data->
                                resultLiveData.setValue(Resource.ResourceSuccess(data!!))
                            }
                        }
                        is Resource.ResourceError -> resultLiveData.postValue(this)
                        else -> {}
                    }
                }
            }
        }
    /**
     * Shared tail of both `updateVehicle` paths: success triggers a reload of the vehicle, an
     * error is posted unchanged, and any other state publishes nothing.
     */
    private suspend fun loadVehicles(result: Resource<ApiResult<VehiclePostResponseData>>, collectionId: String, vehicleId: String) {
        if (result is Resource.ResourceSuccess) {
            CollectionRepository.instance
                .loadVehicles(collectionId, vehicleId) { data ->
                    resultLiveData.setValue(Resource.ResourceSuccess(data!!))
                }
        } else if (result is Resource.ResourceError) {
            resultLiveData.postValue(result)
        }
    }
        /**
         * Chooses between a JSON patch and a multipart upload by whether a photo is passed. The
         * `cachedPhotoData` parameter shadows the property of the same name.
         */
        fun updateVehicle(
            collectionId: String, vehicleId: String,
            plateNumber: String, associate: String?, cachedPhotoData: UriData?
        ) =
            viewModelScope.launch(Dispatchers.IO) {
                // Without a photo, only plate number and associate are sent, as a
                // `VehiclePatchData` body.
                if (cachedPhotoData == null) {
                    AppLog.log("Non photo api call")
                    val result = ApiCall.execute("Please Check your internet connection and try again!") {
                        ApiCall.service().patchVehicle(collectionId, vehicleId, VehiclePatchData(plateNumber, associate))
                    }
                    loadVehicles(result, collectionId, vehicleId)
                } else {
                    // Same multipart fields as `addNewVehicle`; "associate" is included only when
                    // non-null.
                    val map = hashMapOf<String?, okhttp3.RequestBody?>()
                    map["plateNumber"] = plateNumber.toRequestBody()
                    if (associate.isNotNull()) {
                        map["associate"] = associate.toRequestBody()
                    }
                    val uri = cachedPhotoData.toUri()
                    val file = uri.toFile()

                    // Compression is decided by the passed photo's flag, not the property's, so
                    // the caller should pass the current cached value.
                    if (!cachedPhotoData.isCompressed) {
                        var orientation = ExifInterface.ORIENTATION_NORMAL
                        var angle = 0
                        try {
                            app.contentResolver.openInputStream(uri)?.use {
                                val attribute =
                                    ExifInterface(it).getAttribute(ExifInterface.TAG_ORIENTATION)
                                orientation = attribute?.toIntOrNull()
                                    ?: ExifInterface.ORIENTATION_NORMAL
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            angle = when (orientation) {
                                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                                in arrayOf(ExifInterface.ORIENTATION_ROTATE_180) -> 180
                                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                                else -> 0
                            }
                            AppLog.log("rotation $angle")
                        }
                        BitmapFactory.Options().run {
                            inJustDecodeBounds = true
                            val bitmap = BitmapFactory.decodeFile(file.path)
                                ?: return@launch resultLiveData.postValue(Resource.ResourceError.ApiResultError("Error: invalid image"))
                            val matrix = Matrix()
                            matrix.setRotate(
                                angle.toFloat(),
                                bitmap.width.toFloat() / 2,
                                bitmap.height.toFloat() / 2
                            )
                            val resizedBitmap =
                                Bitmap.createBitmap(
                                    bitmap,
                                    0,
                                    0,
                                    bitmap.width,
                                    bitmap.height,
                                    matrix,
                                    true
                                )
                            val fileOutputStream = FileOutputStream(file)
                            resizedBitmap.compress(
                                Bitmap.CompressFormat.JPEG,
                                25,
                                fileOutputStream
                            )
                            resizedBitmap.recycle()
                            bitmap.recycle()
                            fileOutputStream.closeQuietly()
                        }
                        // Qualified to update the property, since the bare name here refers to the
                        // unchanged parameter.
                        this@VehicleEnrollViewModel.cachedPhotoData = cachedPhotoData.copy(isCompressed = true)
                    }
                    val inputStream = app.contentResolver.openInputStream(uri)
                    if (inputStream == null) {
                        resultLiveData.postValue(Resource.ResourceError.ApiResultError("Error: invalid stream"))
                        return@launch
                    }
                    val imageBytes = readBytes(inputStream)
                    inputStream.closeQuietly()
                    val requestBody =
                        imageBytes.toRequestBody(
                            "image/jpeg".toMediaType(),
                            0,
                            imageBytes.size
                        )
                    val multipartBody = MultipartBody.Part.createFormData(
                        "image",
                        "image.jpg",
                        requestBody
                    )
                    AppLog.log("with photo api call")
                    // Sends image, text parts and ids in one multipart update; the outcome is
                    // handled by `loadVehicles`.
                    val result = ApiCall.execute("Please Check your internet connection and try again!", true) {
                        ApiCall.service().updateVehicleMultipart(
                            file = multipartBody,
                            collectionId = collectionId,
                            vehicleId = vehicleId,
                            data = map
                        )
                    }
                    loadVehicles(result, collectionId, vehicleId)
                }
            }

        /**
         * Reading this triggers the lazy JSON decode on first access and returns the same instance
         * afterwards.
         */
        val vehiclePresentation
            get() = presentationLazy.value

    /**
     * Copies the stream into memory in chunks of up to 1024 bytes until `read` returns -1; a
     * 2500-byte stream might arrive as 1024, 1024 and 452. The caller closes the stream.
     */
    fun readBytes(stream: InputStream): ByteArray {
        val byteBuffer = ByteArrayOutputStream()
        val bufferSize = 1024
        val buffer = ByteArray(bufferSize)

        var len: Int
        while (stream.read(buffer).also { len = it } != -1) {
            byteBuffer.write(buffer, 0, len)
        }
        return byteBuffer.toByteArray()
    }
}
