/*
 * WorkManager job that decodes the image at an input URI and writes it again as a JPEG in
 * app-private storage. It copies the source's EXIF orientation onto the new file and returns the
 * new file's URI under the same input key, so the next chained request can read it. All file work
 * runs on the IO dispatcher. Any thrown error ends as Result.failure() rather than a retry.
 */
package com.obveren.attendance.worker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

class CompressWorker(appContext: Context, workerParams: WorkerParameters)
    : CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork(): Result = coroutineScope {
        try {
            val result = withContext(Dispatchers.IO) {

                val resourceUri = inputData.getString("com.obveren.attendance.KEY_IMAGE_URI")
                // The quality is read from the raw map with a safe cast, so a missing or non-Int
                // value falls back to 100.
                val compressionQuality =
                    inputData.keyValueMap["com.obveren.attendance.KEY_COMPRESSION_QUALITY"] as? Int ?: 100
                val resolver = applicationContext.contentResolver

                // If the stream is null or the image can't be decoded, decodeStream yields null.
                // Assigning that to the non-null Bitmap then throws, and the Throwable catch turns
                // it into a failure.
                val picture: Bitmap =
                    resolver.openInputStream(Uri.parse(resourceUri)).use { BitmapFactory.decodeStream(it) }

                // A random UUID in the file name keeps each run from overwriting earlier outputs.
                val output = String.format("compressed-output-%s.jpg", UUID.randomUUID().toString())
                val outputDir = File(applicationContext.filesDir, "com.obveren.attendance.compressed_image_work")

                if (!outputDir.exists()) {
                    outputDir.mkdirs()
                }

                val outputFile = File(outputDir, output)

                var outputStream: FileOutputStream? = null

                // The stream is closed in finally even if compress throws. An IOException from
                // close is swallowed.
                try {
                    outputStream = FileOutputStream(outputFile);
                    picture.compress(Bitmap.CompressFormat.JPEG, compressionQuality, outputStream)
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close()
                        } catch (ignore: IOException) {
                        }
                    }
                }
                // The chained UploadWorker rotates by the EXIF orientation, which compress does not
                // write, so it is copied over.
                resolver.openInputStream(Uri.parse(resourceUri))?.use { ExifInterface(it).getAttribute(ExifInterface.TAG_ORIENTATION) }
                    ?.let { ExifInterface(outputFile).apply { setAttribute(ExifInterface.TAG_ORIENTATION, it) }.saveAttributes() }
                // The output is a file-scheme URI for the private file, not a content-resolver
                // URI.
                val outputUri: Uri = Uri.fromFile(outputFile)

                // Create a Data object which will be passed to the next request
                val outputString = outputUri.toString()
                val outputData = Data.Builder()
                    .putString("com.obveren.attendance.KEY_IMAGE_URI", outputString)
                    .build()

                // Pass the Data object to the controller using a Result object
                return@withContext Result.success(outputData)
            }

            // Indicate whether the work finished successfully with the Result
            result
        } catch (e: FileNotFoundException) {
            // A source or output file that can't be opened is reported as failure, the same as any
            // other error.
            e.printStackTrace()
            Result.failure()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            Result.failure()
        }
    }

}
