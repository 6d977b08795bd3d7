/*
 * Creates a member in a collection, with or without a photo, and posts the outcome to the view
 * model's results. Without image data memberCreateData goes through addMember; with it the picture
 * file is first shrunk, rotated and re-encoded in place on the IO dispatcher, then sent as a
 * multipart createMember request beside name, mobile and email text parts. publish maps either
 * path's result onto results.
 */
package app.dialog.createmember

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.core.net.toFile
import androidx.exifinterface.media.ExifInterface
import app.attendance.collection.MemberCreateData
import app.network.ApiCall
import app.network.Resource
import com.obveren.attendance.UriData
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.AppLog
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.closeQuietly

suspend fun CreateMemberDialog.CreateMemberViewModel.createMember(
    data: UriData?, collectionId: String, memberCreateData: MemberCreateData)
{
    // Reset first so an earlier outcome does not stay in results while this request runs.
    results.value =
        Resource.ApiResultIdle
    if(data == null) {
        val result = ApiCall.safeApiCall("Unexpected error. Please try again", true) {
            ApiCall.service().addMember(collectionId, memberCreateData)
        }

        publish(result, memberCreateData)

        return
    }

    // compress image...
    if(data.isCompressed.not()) {
        // withContext suspends until compression finishes, so the file read by asRequestBody below
        // is already the rewritten JPEG.
        withContext(Dispatchers.IO) {
            AppLog.log("COMPRESSING")
            compressImage(getApplication(), data.toUri().toFile())
        }

        // Compression is skipped whenever a copy marked this way is passed in again.
        pendingUriData = data.copy(isCompressed = true)
    }

    else {
        AppLog.log("ALREADY COMPRESSED")
    }

    // text fields sent as multipart RequestBody parts
    var scv: RequestBody
    val rMap = HashMap<
            String?,
            RequestBody?
            >().apply {
        scv = memberCreateData.name.toRequestBody()
        put("name", scv)

        scv = memberCreateData.mobile.toRequestBody()
        put("mobileNumber", scv)

        scv = memberCreateData.email.toRequestBody()
        put("email", scv)
    }

    // convert to requestBody
    val mediaBody = data.toUri().toFile().asRequestBody(
        "image/jpeg".toMediaTypeOrNull())

    // convert to multiPart
    val img = MultipartBody.Part.createFormData(
        "image",
        "image.jpg",
        mediaBody
    )

    val result = ApiCall.safeApiCall("Unexpected error. Please try again", true) {
        ApiCall.service().createMember(img, collectionId, rMap)
    }

    publish(result, memberCreateData)
}

private fun CreateMemberDialog.CreateMemberViewModel.publish(
    result: Resource<*>, memberCreateData: MemberCreateData)
{
    // On success the server payload is dropped and the member's name is published instead; any
    // result other than success or error leaves results at the idle value.
    if(result is Resource.ResourceSuccess) {
        this.results.value = Resource.ResourceSuccess(
            memberCreateData.name
        )
    }

    else if (result is Resource.ResourceError)  {
        this.results.value = result
    }
}

private fun compressImage(context: Context, file: File) {
    var orientation = 1

    try {
        val inputStream = context.contentResolver.openInputStream(Uri.fromFile(file))
        // Any failure opening or reading the file leaves orientation at 1, which gives no
        // rotation.
        orientation = inputStream?.let { ExifInterface(it).getAttribute(ExifInterface.TAG_ORIENTATION) }
            ?.toIntOrNull() ?: 1

        inputStream?.closeQuietly()
    } catch (e: Exception) {
    }

    // EXIF orientation 6, 3 and 8 turn the picture 90, 180 and 270 degrees; any other value,
    // mirrored ones included, leaves it unrotated.
    val rotationAngle = when(orientation) {
        6 -> {
            90
        }
        3 -> {
            180
        }
        8 -> {
            270}
        else -> 0
    }

    val bounds = BitmapFactory.Options()
        .apply {
            inJustDecodeBounds = true
            inSampleSize = 1
        }
    BitmapFactory.decodeFile(file.path, bounds)
    // Decoded at the largest power-of-two reduction that keeps the longer side at 750 or more.
    while (maxOf(bounds.outWidth, bounds.outHeight) / (bounds.inSampleSize * 2) >= 750) bounds.inSampleSize *= 2
    // Example: a 3000 by 4000 photo stops at inSampleSize 4, since 4000 / 8 = 500 is below 750,
    // and decodes to 750 by 1000.
    bounds.inJustDecodeBounds = false
    // A file that cannot be decoded is left as it is.
    val originalBitmap = BitmapFactory.decodeFile(file.path, bounds) ?: return

    val matrix = Matrix()
    matrix.setRotate(rotationAngle.toFloat(), originalBitmap.width / 2.toFloat(), originalBitmap.height / 2.toFloat())
    val rotatedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.width, originalBitmap.height, matrix, true)

    val ratio = rotatedBitmap.width.toFloat() / rotatedBitmap.height.toFloat()
    val width = 750
    val height = 750
    // the scaled copy is what gets written
    val scaledBitmap = if ((width / height) > ratio) {
        val finalWidth = (height * ratio).toInt()
        Bitmap.createScaledBitmap(rotatedBitmap, finalWidth, height, true)
    } else {
        val finalHeight = (width / ratio).toInt()
        Bitmap.createScaledBitmap(rotatedBitmap, width, finalHeight, true)
    }
    // The JPEG is written at quality 25 of 100 and overwrites the original file, which is opened
    // only now, so a failure before this leaves the file whole; the stream is closed either way.
    file.outputStream().use { scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 25, it) }

    scaledBitmap.recycle()
    rotatedBitmap.recycle()
    originalBitmap.recycle()
}
