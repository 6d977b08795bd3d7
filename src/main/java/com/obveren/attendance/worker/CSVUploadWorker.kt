/*
 * Uploads a CSV file, given as a content URI, to the server as a multipart form part from a
 * background WorkManager job, showing an ongoing indeterminate notification while it runs. doWork
 * reads the URI from the input data and posts the progress notification. On the IO dispatcher it
 * reads the whole stream into memory with getBytes, names the part with the Uri.getFileName
 * extension, calls importCollectionsCsv, and then loadCollections. Failures return a failure
 * Result carrying the message under "ERROR"; the finally block removes the progress notification
 * on every outcome.
 */
package com.obveren.attendance.worker

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import app.attendance.collection.CollectionRepository
import app.network.ApiCall
import com.obveren.attendance.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.closeQuietly
import retrofit2.HttpException
import java.io.ByteArrayOutputStream
import java.io.InputStream
import kotlin.random.Random

class CSVUploadWorker(appContext: Context, workerParams: WorkerParameters):
    CoroutineWorker(appContext, workerParams) {
    /**
     * The progress notification is posted and cancelled under this fixed id. Error notifications
     * use random ids, so they stay visible after this one is cancelled.
     */
    private val notificationId = 555
    override suspend fun doWork(): Result = coroutineScope {
        try{
            // Anything thrown before the inner try, here, while building the notification, or in
            // getFileName, lands in the outer catch. That returns failure with the exception
            // message and shows no error notification.
            val csvUriString = inputData.getString("com.obveren.attendance.KEY_IMAGE_URI")
            val csvUri = Uri.parse(csvUriString)
            val notification = NotificationCompat
                .Builder(applicationContext, "CHANNEL_ONE")
                .setSmallIcon(R.drawable.ic_cloud_upload_24px)
                .setContentTitle("Uploading csv..")
                .setProgress(0,0,true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true)
                .build()
            NotificationManagerCompat.from(applicationContext).notify(notificationId, notification)
            withContext(Dispatchers.IO){
                // If the resolver returns no stream, the worker fails with no output data.
                val stream = applicationContext.contentResolver
                    .openInputStream(csvUri)
                    ?: return@withContext Result.failure()

                // Cancels the progress notification, posts a persistent error notification, and
                // returns the Data that becomes the failure Result's output.
                val errorHandler = { errorMessage: String ->
                    NotificationManagerCompat.from(applicationContext).cancel(notificationId)
                    val errorNotification = NotificationCompat
                        .Builder(applicationContext, "CHANNEL_ONE")
                        .setSmallIcon(R.drawable.ic_cloud_upload_24px)
                        .setContentTitle(errorMessage)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setAutoCancel(false)
                        .build()
                    NotificationManagerCompat.from(applicationContext).notify(Random.nextInt(), errorNotification)
                    Data.Builder()
                        .putString("ERROR", errorMessage)
                        .build()
                }

                // The whole file is held in memory at once. closeQuietly swallows any exception
                // thrown on close.
                val csvBytes: ByteArray = getBytes(stream)
                stream.closeQuietly()

                // Offset 0 and csvBytes.size cover the entire buffer, so every byte read is sent.
                val requestBody = csvBytes.toRequestBody(
                    "text/csv".toMediaTypeOrNull(),
                    0,
                    csvBytes.size
                )

                val filename = csvUri.getFileName(applicationContext)

                // The server receives the CSV under the form field name "file".
                val csvPart = MultipartBody.Part.createFormData("file", filename, requestBody)
                try {
                    ApiCall.getService().importCollectionsCsv(csvPart)
                    // The collections reload only when the import call returns without throwing.
                    CollectionRepository.instance.loadCollections()
                    Result.success()
                }catch (e: HttpException){
                    // For example, code 480 yields "Invalid format.", while 500 or any other code
                    // gets the generic retry message.
                    val message = when(e.code()){
                        480 -> "Invalid format."
                        else -> "Something went wrong!\nPlease try again."
                    }
                    Log.d("CollectionFragment", e.message())
                    Result.failure(errorHandler(message))
                } catch (e: Exception) {
                    // Falls back to toString when the exception has no message.
                    Result.failure(errorHandler(e.message ?: e.toString()))
                }
            }
        }catch (e: Exception){
            Result.failure(
                Data.Builder()
                    .putString("ERROR", e.message)
                    .build()
            )
        }finally {
            // This runs after success and after each failure path, so the ongoing notification
            // never outlives the work.
            NotificationManagerCompat.from(applicationContext).cancel(notificationId)
        }
    }

    // reads the whole stream into memory in 1 KiB chunks
    fun getBytes(stream: InputStream): ByteArray {
        val byteBuff = ByteArrayOutputStream()
        val buff = ByteArray(1024)
        var len: Int
        // read returns how many bytes it filled, and only that many are written. A 2500-byte
        // stream gives chunks of 1024, 1024 and 452, then -1 ends the loop.
        while (stream.read(buff).also { len = it } != -1) {
            byteBuff.write(buff, 0, len)
        }
        return byteBuff.toByteArray()
    }

    /**
     * Prefers the DISPLAY_NAME column from the first row of a content-URI query, and falls back to
     * the last path segment.
     */
    fun Uri.getFileName(context: Context): String {
        var result: String? = null
        if (scheme == "content") {
            result = context.contentResolver.query(this, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    cursor.getString(nameIndex)
                } else {
                    null
                }
            }
        }
        if (result == null) {
            // A URI without a path throws here, which doWork's outer catch turns into a failure.
            result = path!!
            val cut = result.lastIndexOf('/')
            if (cut != -1) {
                // For example, "/docs/list.csv" becomes "list.csv".
                result = result.substring(cut + 1)
            }
        }
        // fallback name if everything fails
        return if (result.isBlank()) "file.csv" else result
    }
}
