/*
 * Queues a compress-then-upload WorkManager chain for the photo at the view model's current path,
 * then tells the user with a toast. Nothing is queued or shown when that path is null. Both
 * workers get the same input: a file URI, the member data as JSON and a compression quality of
 * 100.
 */
package app.profile

import android.net.Uri
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.log.AppLog
import com.obveren.attendance.fragments.profile.ProfileFragment
import com.obveren.attendance.worker.CompressWorker
import com.obveren.attendance.worker.UploadWorker
import kotlinx.coroutines.CoroutineScope
import java.io.File
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import com.obveren.attendance.utils.showToast as toast

class ProfileImageUploadCoroutine(private val fragment : ProfileFragment){
    lateinit var scope : CoroutineScope

    fun invokeSuspend(){
        val imagePath = fragment.viewModel.currentPhotoPath
        AppLog.log(imagePath)
        imagePath?.also { image ->
            val file = File(image)
            // Uri.fromFile yields a file-scheme URI string for the workers, not a content URI.
            val uri = Uri.fromFile(file)
            // CompressWorker and UploadWorker both receive this one Data object, so these keys
            // must match what each of them reads.
            val extras = workDataOf(
                "com.obveren.attendance.KEY_IMAGE_URI" to uri.toString(),
                "com.obveren.attendance.KEY_MEMBER_DATA" to Json.encodeToString(fragment.viewModel.memberData),
                "com.obveren.attendance.KEY_COMPRESSION_QUALITY" to 100
            )

            // The tag is the member's document id, so this member's upload can be found by tag.
            val uploadWorkRequest = OneTimeWorkRequestBuilder<UploadWorker>()
                .setInputData(extras)
                .addTag(fragment.viewModel.memberData.memberId)
                .build()

            // The name holds the member's id, so REPLACE cancels only this member's pending or
            // running upload, and other members' uploads go on.
            WorkManager.getInstance(fragment.requireActivity().application).beginUniqueWork(
                "com.obveren.attendance.IMAGE_UPLOAD_WORK_NAME_${fragment.viewModel.memberData.memberId}",
                ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequestBuilder<CompressWorker>().setInputData(extras).build()
            ).then(uploadWorkRequest).enqueue()
            // The toast appears as soon as the chain is enqueued, not when the upload finishes.
            fragment.toast("Uploading profile picture")
        }

    }
}
