/*
 * Enrolls a visitor by reading the image at the view model's imagePath, turning it upright from
 * its EXIF orientation, rewriting that same file as a quality-25 JPEG, and uploading it as a
 * multipart request together with name, mobile number and the current date. Every outcome is
 * written to the view model's resultLiveData through setValue, so the call must run on the main
 * thread. imagePath must be set before invokeSuspend runs. After an upload attempt or an
 * unreadable stream, the file is deleted and imagePath cleared.
 */
package app.ui.visitor.enroll

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.util.Log
import androidx.core.net.toFile
import androidx.exifinterface.media.ExifInterface
import app.network.ApiCall
import app.network.Resource
import com.obveren.attendance.utils.currentDate
import kotlinx.coroutines.CoroutineScope
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

internal class AddNewMemberContinuation(
    private val viewModel: VisitorEnrollViewModel,
    private val name: String,
    private val mobileNumber: String,
    private val collectionId: String
) {
    lateinit var scope: CoroutineScope

    suspend fun invokeSuspend() {
        // create request params from data
        val params_ = HashMap<String?, RequestBody?>()
        params_["name"] = name.toRequestBody()
        params_["mobileNumber"] = mobileNumber.toRequestBody()
        params_["date"] = currentDate().toRequestBody()

        val f_ = File(viewModel.imagePath)
        val uri_ = Uri.fromFile(f_)
        val externalExt = uri_.toFile()
        // The value 1 is the EXIF normal orientation. It is kept when the attribute is missing or
        // not a number, and it maps to 0 degrees.
        var orientation = 1
        var rotation = 0
        try {
            viewModel.app.contentResolver.openInputStream(uri_)?.use { stream ->
                ExifInterface(stream)
                    .getAttribute("Orientation")?.toIntOrNull()?.let { orientation = it }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // the EXIF orientation is turned into degrees even when reading it failed
            rotation = when (orientation) {
                // For example, orientation 6 (ORIENTATION_ROTATE_90) gives 90. Flipped and
                // transposed values fall through to 0.
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
            Log.d("VisitorEnrollViewModel", "rotation $rotation")
        }
        val options_ = BitmapFactory.Options().apply {
            this.inJustDecodeBounds = true
        }

        // A file that cannot be decoded ends the call with an error, and the file and imagePath
        // are left as they are.
        val bitmap_ = BitmapFactory.decodeFile(externalExt.path)
            ?: return run { viewModel.resultLiveData.value = Resource.ResourceError.ApiResultError("Error: invalid image") }
        val matrix_ = Matrix().apply {
            // The rotation is about the bitmap's centre. createBitmap then sizes the output to the
            // rotated bounds, so a 4000x3000 image rotated by 90 becomes 3000x4000.
            setRotate(rotation.toFloat(), bitmap_.width.toFloat() / 2, bitmap_.height.toFloat() / 2)
        }

        val bitmap1 =
            Bitmap.createBitmap(bitmap_, 0, 0, bitmap_.width, bitmap_.height, matrix_, true)

        // Opening the same file truncates it, so the compressed JPEG replaces the original bytes
        // that are read back for the upload.
        val fos_ = FileOutputStream(externalExt)

        bitmap1.compress(Bitmap.CompressFormat.JPEG, 25, fos_)
        // Both bitmaps are recycled once the JPEG is written, because only the file is needed from
        // here on.
        bitmap1.recycle()
        bitmap_.recycle()

        try {
            fos_.close()
        } catch (e: IOException) {
        }
        val stream_ = viewModel.app.contentResolver.openInputStream(uri_)

        if (stream_ == null) {
            viewModel.resultLiveData.value =
                Resource.ResourceError.ApiResultError("Error: invalid stream")
            f_.delete()
            viewModel.imagePath = null
            return
        }
        val byteBuffer = ByteArrayOutputStream()

        val bufferSize = 1024
        val buffer = ByteArray(bufferSize)

        var len = 0
        // len holds each read's count, so a short final chunk writes only the bytes it actually
        // read.
        while (stream_.read(buffer).also { len = it } != -1) {
            byteBuffer.write(buffer, 0, len)
        }
        val byteArray = byteBuffer.toByteArray()

        try {
            stream_.close()
        } catch (e: IOException) {
        }

        val body_ = byteArray.toRequestBody("image/jpeg".toMediaType())

        // The server receives the file under the form field "image" with the filename "image.jpg".
        val image_ = MultipartBody.Part.createFormData("image", "image.jpg", body_)

        // start api call
        try {
            // If the response has no data, the null assertion throws, and the general catch below
            // reports it as the connection message.
            val body = ApiCall.service().createMember(image_, collectionId, params_).data!!
            viewModel.resultLiveData.value = Resource.ResourceSuccess(body)
        } catch (e: HttpException) {
            // For HTTP errors, the status code and its reason are passed on.
            viewModel.resultLiveData.value =
                Resource.ResourceError.ApiResultMessage(e.code(), e.message())
        } catch (e: Exception) {
            viewModel.resultLiveData.value = Resource.ResourceError.ApiResultError(
                "Please Check your internet connection and try again!"
            )
        }
        // This cleanup runs after a success and after either caught failure alike.
        f_.delete()
        viewModel.imagePath = null
    }
}
