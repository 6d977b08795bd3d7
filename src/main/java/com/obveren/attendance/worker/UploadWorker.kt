/*
 * Reads an image URI and a JSON member record from the work input and shows an ongoing progress
 * notification. On the IO dispatcher it rewrites the image file in place as a rotated, downscaled
 * JPEG, then reads it back into memory and deletes it. The bytes go out as the multipart part
 * "image" to one of two API endpoints, chosen by the stored login type. Success returns the server
 * URL under the same key as the input URI, while failures return data under "ERROR", some with a
 * separate error notification. The outer finally block cancels the progress notification on every
 * exit path.
 */
package com.obveren.attendance.worker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.net.toFile
import androidx.exifinterface.media.ExifInterface
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import app.attendance.collection.CollectionRepository
import app.attendance.collection.LoginResponse
import app.attendance.collection.LoginType
import app.attendance.collection.UrlData
import com.obveren.attendance.utils.currentDate
import app.photo.data.PhotoData
import com.obveren.attendance.utils.getLogInData
import app.network.ApiCall
import com.obveren.attendance.MemberDataV2
import com.obveren.attendance.R
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import java.io.InputStream
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException

/**
 * Coroutine worker that rotates the image by its EXIF orientation, scales it to fit 750x750,
 * recompresses it in place,
 * uploads it as multipart and reports the outcome through notifications.
 */
class UploadWorker(appContext: Context, workerParams: WorkerParameters) : CoroutineWorker(appContext, workerParams) {

    /**
     * One fixed ID is shared by the progress notification and both cancel calls, so the error path
     * and the finally block remove the same notification.
     */
    val notificationId = 555
    override suspend fun doWork(): Result = coroutineScope {
        try {
            val imageUriStr = inputData.getString("com.obveren.attendance.KEY_IMAGE_URI")
            // A missing member-data key makes !! throw, and the outer catch turns that into a
            // failure result.
            val memberData = inputData.getString("com.obveren.attendance.KEY_MEMBER_DATA")!!.let {
                Json.decodeFromString<MemberDataV2>(it)
            }
            // Reads the raw map with a safe cast, so a missing or non-Int value falls back to 100
            // instead of throwing.
            val compressionQuality = inputData.keyValueMap["com.obveren.attendance.KEY_COMPRESSION_QUALITY"] as? Int ?: 100
            val imageUri = Uri.parse(imageUriStr)
            val notification = NotificationCompat.Builder(applicationContext, "CHANNEL_ONE")
                .setSmallIcon(R.drawable.ic_cloud_upload_24px)
                .setContentText("Uploading profile picture..")
                .setProgress(0, 0, true)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .build()
            // Posted before any file work, so progress shows during decoding as well as during the
            // upload.
            NotificationManagerCompat.from(applicationContext).notify(notificationId, notification)
            // Blocking file, bitmap and network work runs here, and the last expression of this
            // block becomes the worker's result.
            withContext(Dispatchers.IO) {
                val context = applicationContext
                val photoData = PhotoData(
                    memberData.memberId,
                    memberData.collectionId,
                    memberData.name
                )
                val photoDataString = ApiCall.gson.toJson(photoData, PhotoDataTypeToken().type)
                // toFile accepts only file-scheme URIs and throws for any other scheme, which
                // lands in the outer catch.
                val imageFile = imageUri.toFile()


                // The defaults mean that a null stream, a missing tag or a non-numeric tag value
                // all leave the rotation at 0.
                var exifOrientation = ExifInterface.ORIENTATION_NORMAL
                var rotationDegrees = 0
                try {
                    val inputStream = context.contentResolver.openInputStream(imageUri)
                    if (inputStream != null) {
                        // use closes the stream once ExifInterface has parsed it; the tag is read
                        // afterwards from the parsed object.
                        inputStream.use { ExifInterface(it) }.getAttribute(ExifInterface.TAG_ORIENTATION)
                            ?.toIntOrNull()?.let { exifOrientation = it }
                    }
                } catch (e: Exception) {
                    // Unreadable EXIF data leaves the orientation at its default
                } finally {
                    // Runs in finally so the rotation is derived even when EXIF parsing throws.
                    // Only the three pure rotation codes are mapped, so ROTATE_270 gives 270 while
                    // mirrored or transposed codes give 0.
                    rotationDegrees = when (exifOrientation) {
                        ExifInterface.ORIENTATION_ROTATE_90 -> 90
                        ExifInterface.ORIENTATION_ROTATE_180 -> 180
                        ExifInterface.ORIENTATION_ROTATE_270 -> 270
                        else -> 0
                    }
                }

                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                val originalBitmap = BitmapFactory.decodeFile(imageFile.path)
                val matrix = Matrix()
                // Rotates about the image centre, and createBitmap sizes the result to the rotated
                // bounds, so a 4000x3000 photo at 90 degrees becomes 3000x4000.
                matrix.setRotate(rotationDegrees.toFloat(), originalBitmap.width / 2f, originalBitmap.height / 2f)
                val rotatedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.width, originalBitmap.height, matrix, true)
                // Compress the rotated image back into the original file
                val compressedFile = imageFile
                // Opening this stream truncates the original file, so the source must already be
                // fully decoded into originalBitmap.
                val outputStream = FileOutputStream(compressedFile)
                val ratio = rotatedBitmap.width.toFloat() / rotatedBitmap.height.toFloat()
                var width = 750
                var height = 750
                // Fits the image inside a 750x750 box while keeping the aspect ratio. For
                // 3000x4000 the ratio is 0.75, and 1 > 0.75 gives width 562 with height 750. For
                // 4000x3000 the ratio is about 1.333, which gives height 562 with width 750.
                if (width / height.toFloat() > ratio) width = (height * ratio).toInt()
                else height = (width / ratio).toInt()

                // The scaled bitmap is what gets compressed and uploaded
                val regularUploadBitmap = Bitmap.createScaledBitmap(rotatedBitmap, width, height, true)
                // Overwrites the file with a quality-25 JPEG, and use closes the stream so the
                // file is complete before it is reopened below.
                outputStream.use { regularUploadBitmap.compress(Bitmap.CompressFormat.JPEG, 25, it) }
                // Recycling once the JPEG is written frees the native pixel memory of all three
                // bitmaps.
                regularUploadBitmap.recycle()
                rotatedBitmap.recycle()
                originalBitmap.recycle()
                val rotatedImageUri = imageUri
                // A null stream here ends in a plain failure result, with no error notification
                // and no "ERROR" data.
                val compressedStream: InputStream = context.contentResolver.openInputStream(rotatedImageUri)
                    ?: return@withContext Result.failure()
                // Replaces the progress notification with an error notification and builds the failure data
                val showError = { errorMessage: String ->
                    NotificationManagerCompat.from(applicationContext).cancel(notificationId)
                    NotificationCompat.Builder(applicationContext, "CHANNEL_ONE").apply {
                        this.setSmallIcon(R.drawable.ic_cloud_upload_24px)
                        this.setContentText(errorMessage)

                        this.priority = NotificationCompat.PRIORITY_MAX
                        this.setAutoCancel(false)
                        // A random ID keeps the error notification apart from the progress one, so
                        // the cancel calls keyed on notificationId leave it visible.
                        NotificationManagerCompat.from(applicationContext).notify(Random.nextInt(), this.build())
                    }
                    Data.Builder().putString("ERROR", errorMessage).build()
                }
                // The file is copied into memory in 1 KB chunks so it can be deleted before the
                // upload starts.
                val output = ByteArrayOutputStream()
                val buffer = ByteArray(1024)
                var len: Int
                compressedStream.use {
                    // len is assigned inside the loop condition, so each write uses the byte count
                    // of the most recent read.
                    while (compressedStream.read(buffer).also { data -> len = data } != -1) {
                        output.write(buffer, 0, len)
                    }
                }
                val imageBytes = output.toByteArray()
                val tempFile = imageUri.toFile()
                // After this deletion the upload depends only on imageBytes.
                tempFile.delete()

                val requestBody = imageBytes.toRequestBody("image/jpeg".toMediaType())
                val body = MultipartBody.Part.createFormData("image", "image.jpg", requestBody)
                try {
                    // Credentials come from the private login preferences. A missing id, token or
                    // mode becomes an empty string, while a missing type is passed as null.
                    val sharedPrefs = applicationContext.getSharedPreferences(applicationContext.getString(R.string.pref_key_login), Context.MODE_PRIVATE)
                    val api = ApiCall.service()
                    val loginData = LoginResponse(
                        sharedPrefs.getString(applicationContext.getString(R.string.pref_key_login_id), "") ?: "",
                        sharedPrefs.getString(applicationContext.getString(R.string.pref_key_login_token), "") ?: "",
                        sharedPrefs.getString(applicationContext.getString(R.string.pref_key_login_type), ""),
                        sharedPrefs.getString(applicationContext.getString(R.string.pref_key_login_mode), "") ?: ""
                    )

                    // Every login type other than INDIVIDUAL goes to the member multipart
                    // endpoint, and INDIVIDUAL goes to the individual-member endpoint; both are
                    // keyed by collection and member ID.
                    val response = if (loginData.getLoginType() != LoginType.INDIVIDUAL) {
                        api.updateMemberMultipart(
                            body,
                            memberData.collectionId,
                            memberData.memberId
                        )
                    } else {
                        api.updateIndividualMember(
                            body,
                            memberData.collectionId,
                            memberData.memberId
                        )
                    }
                    val loginDetails = applicationContext.getLogInData()
                    // This second lookup counts only the exact string "individual" as individual,
                    // and every other value, including an empty one, maps to KIOSK.
                    val loginType = when (loginDetails._type) {
                        "individual" -> LoginType.INDIVIDUAL
                        else -> LoginType.KIOSK
                    }
                    if (loginType != LoginType.INDIVIDUAL) {
                        // Only non individual logins refresh the member in the local
                        // repository.
                        CollectionRepository.instance.updateMember(memberData.collectionId, memberData.memberId, currentDate())
                    }
                    // The URL may be null and is stored under the input-URI key, where observers
                    // read it from the output data.
                    val imageUrl: UrlData? = response.data
                    Result.success(
                        Data.Builder()
                            .putString("com.obveren.attendance.KEY_IMAGE_URI", imageUrl?.url)
                            .build()
                    )
                } catch (e: HttpException) {
                    e.printStackTrace()
                    // 401 asks the user to log in again and 480 and 482 get the face and
                    // upload-limit messages, while any other status gets the generic retry
                    // message.
                    val data = showError(
                        when (e.code()) {
                            (401) -> "Invalid token, Please login again."
                            (480) -> "No face found in profile picture."
                            (482) -> "Max profile upload limit reached."
                            else -> "Something went wrong!\nPlease try again."
                        }
                    )
                    Result.failure(data)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Non-HTTP request failures show the exception message, or its string form
                    // when the message is null.
                    Result.failure(showError(e.message ?: e.toString()))
                }
            }
        } catch (e: Exception) {
            // Failures outside the upload try, such as bad input or file and bitmap errors, return
            // failure data without an error notification.
            Result.failure(Data.Builder().putString("ERROR", e.message).build())
        } finally {
            // Runs on every exit, including the early null-stream return, so the ongoing progress
            // notification is always removed.
            NotificationManagerCompat.from(applicationContext).cancel(notificationId)
        }
    }

}
