/*
 * Prepares a captured profile photo and uploads it for the visitor held by
 * VisitorProfileViewModel. invoke reads the EXIF orientation, then decodes and rotates the image.
 * It shrinks the image to fit 750 by 750 and writes it back as JPEG over the same file. It then
 * rereads that file through the content resolver, deletes it, and sends the bytes as a multipart
 * part. The view model's mutableUploadResult is the shared state: it is set to ApiResultIdle
 * first, then to an error or to the member data reloaded from CollectionRepository.
 */
package app.visitor.profile

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.core.net.toFile
import androidx.exifinterface.media.ExifInterface
import app.attendance.collection.CollectionRepository
import app.network.ApiCall
import app.network.ApiResult
import app.network.Resource
import com.obveren.attendance.utils.currentDate
import kotlinx.coroutines.CoroutineScope
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.closeQuietly

class UploadProfilePhotoCoroutine(
    private val viewModel: VisitorProfileViewModel,
    private val photoUri: Uri
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.mutableUploadResult.postValue(Resource.ApiResultIdle)

        // toFile accepts only a file-scheme Uri, and the file it names is overwritten below and
        // deleted once its bytes are read back.
        val photoFile = photoUri.toFile()
        var orientation = ExifInterface.ORIENTATION_NORMAL
        var rotation = 0
        try {
            val inputStream = viewModel.app.contentResolver.openInputStream(photoUri)
            inputStream?.use { ExifInterface(it).getAttribute(ExifInterface.TAG_ORIENTATION) }
                ?.toIntOrNull()?.let { orientation = it }
        } catch (e: Exception) {
            // keep the orientation read so far
        } finally {
            // This runs even when reading EXIF threw; flips, transposes and any unknown value
            // leave the image unrotated.
            rotation = when(orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        }

        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        val tempBitmap = BitmapFactory.decodeFile(photoFile.path)
            ?: return run { viewModel.mutableUploadResult.postValue(Resource.ResourceError.ApiResultError("Error: Invalid image")) }
        val matrix = Matrix()
        matrix.setRotate(rotation.toFloat(), tempBitmap.width/2f, tempBitmap.height/2f)
        // For 90 and 270 degrees the width and height swap, so the aspect ratio below is taken
        // from the rotated bitmap.
        val bitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.width, tempBitmap.height,matrix, true)

        val outputStream = FileOutputStream(photoFile)
        val ratio = bitmap.width.toFloat() / bitmap.height
        val maxWidth = 750f
        val maxHeight = 750f
        var finalWidth = 750
        var finalHeight = 750
        // The longer side always becomes 750: a 3000x4000 portrait has ratio 0.75, below 1, giving
        // 562x750, while a 4000x3000 landscape has ratio 1.33 and gives 750x562.
        if (maxWidth / maxHeight > ratio) {
            finalWidth = (maxHeight * ratio).toInt()
        } else {
            finalHeight = (maxWidth / ratio).toInt()
        }
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true)
        // Quality 25 keeps the upload small, and the compressed JPEG replaces the original file
        // content.
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 25, outputStream)
        scaledBitmap.recycle()
        bitmap.recycle()
        tempBitmap.recycle()
        outputStream.closeQuietly()

        // This reads back the compressed file rather than the original photo, because the original
        // was overwritten above.
        val inputStream = viewModel.app.contentResolver.openInputStream(photoUri)
            ?: return run { viewModel.mutableUploadResult.postValue(Resource.ResourceError.ApiResultError("Error: Invalid path")) }
        val byteBuff = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        while (true) {
            val read = inputStream.read(buffer)
            if (read == -1) break
            byteBuff.write(buffer, 0, read)
        }
        val bytes = byteBuff.toByteArray()
        inputStream.closeQuietly()
        photoUri.toFile().delete()

        val requestFile = bytes.toRequestBody("image/jpeg".toMediaTypeOrNull())

        // The server receives the part under the field name image, with the filename image.jpg.
        val body = MultipartBody.Part.createFormData("image", "image.jpg", requestFile)

        val upload = ApiCall.call("Something went wrong!\nPlease try again.") {
            ApiCall.service().updateMemberMultipart(body, viewModel.visitorData.collectionId, viewModel.visitorData.memberId)
        }
        if (upload is Resource.ResourceError) return viewModel.mutableUploadResult.postValue(upload)

        // A failed upload is reported as it is; after a stored one, observers get their result
        // from this reload.
        CollectionRepository.instance.loadMembers(viewModel.visitorData.collectionId, viewModel.visitorData.memberId, currentDate()) { data ->
            if (data != null) {
                // setValue, unlike postValue used above, must be called on the main thread.
                viewModel.mutableUploadResult.value = Resource.ResourceSuccess(ApiResult("", "", data))
                return@loadMembers
            }
            viewModel.mutableUploadResult.value = Resource.ResourceError.ApiResultError("Error: Failed to load data")
        }
    }
}
