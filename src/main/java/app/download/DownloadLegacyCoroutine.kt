package app.download

import android.media.MediaScannerConnection
import android.os.Environment
import androidx.core.content.FileProvider
import app.network.ApiCall
import com.obveren.attendance.dialogs.dia_download.DialogDownload
import okio.buffer
import org.joda.time.DateTimeZone
import okio.sink
import java.io.File
import java.io.FileOutputStream

/**
 * Write the downloaded export into the public Downloads directory (before Android Q).
 */
suspend fun DialogDownload.downloadLegacyCoroutine(fileName: String, mimeType: String) {
    // The endpoint is chosen by exportXlsx first, then isVehicle; memberId is sent only on the
    // non-xlsx, non-vehicle path.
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

    // A file with the same name in Downloads is overwritten, since the stream opens with append
    // set to false.
    File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
        fileName
    ).also { file ->
        // Stream the response body to the file.
        val fileSink = FileOutputStream(file, false).sink().buffer()
        // writeAll drains the whole response body; use closes the sink even when it fails.
        fileSink.use { it.writeAll(response.source()) }
        // Tell the media scanner about the new file so that it is immediately available.
        MediaScannerConnection.scanFile(
            context,
            arrayOf(file.absolutePath),
            arrayOf(mimeType),
            null
        )
        // Store file Uri for later.
        fileUri = FileProvider.getUriForFile(
            requireContext(),
            "com.obveren.attendance.fileprovider",
            file
        )
    }
}
