package app.download

import android.content.ContentValues
import android.provider.MediaStore
import app.network.ApiCall
import com.obveren.attendance.dialogs.dia_download.DialogDownload
import okio.buffer
import org.joda.time.DateTimeZone
import okio.sink

/**
 * Write to Downloads by creating file on Android Q.
 *
 */
suspend fun DialogDownload.downloadQCoroutine(fileName: String, mimeType: String) {
    // Same endpoint choice as the legacy path: exportXlsx first, then isVehicle.
    val response = when (args.exportXlsx) {
        false -> if (args.isVehicle)
            ApiCall.apiService().exportVehiclesCsv(args.collectionId)
        else
            ApiCall.apiService().exportCollectionCsv(
                args.collectionId,
                args.memberId,
                DateTimeZone.getDefault().id
            )
        true -> ApiCall.apiService().exportCollectionXlsx(null, DateTimeZone.getDefault().id)
    }

    val contentValues = ContentValues()
        .apply {
            put(MediaStore.Downloads.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            // IS_PENDING 1 hides the entry from other apps until the body has been written.
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
    val resolver = requireActivity().contentResolver

    // insert returns null when MediaStore cannot create the entry, which ends in the
    // RuntimeException below.
    resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)?.let { uri ->
        // Copy the response body into the new Downloads entry.
        resolver.openOutputStream(uri)?.use { outputStream ->
            // Stream the response body to the entry.
            val fileSink = outputStream.sink().buffer()
            fileSink.writeAll(response.source())
            fileSink.close()
        }
        // Release pending status.
        contentValues.clear()
        // Cleared first so the update changes only IS_PENDING and does not write the name or type
        // again.
        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
        resolver.update(uri, contentValues, null, null)
        // Store file Uri for later.
        fileUri = uri

    } ?: run {
        // MediaStore error.
        throw RuntimeException("MediaStore failed for some reason")
    }
}
