/*
 * Starts an upload of the fragment's saved photo: the path becomes a file Uri, and the upload runs
 * in viewModelScope on the IO dispatcher, off the main thread.
 */
package app.visitor.profile

import android.net.Uri
import androidx.lifecycle.viewModelScope
import app.log.AppLog
import com.obveren.attendance.fragments.visitor.profile.VisitorProfileFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class HandleImageRequestCoroutine(
    private val fragment: VisitorProfileFragment
) {

    /**
     * Does nothing when photoPath is null.
     */
    operator fun invoke() {
            AppLog.log(fragment.viewModel.photoPath)
            fragment.viewModel.photoPath?.let { photoPath ->
                val imageUri = Uri.fromFile(File(photoPath))
                val viewModel = fragment.viewModel
                viewModel.viewModelScope.launch(Dispatchers.IO) {
                    // The launched coroutine's own scope is handed to the upload.
                    UploadProfilePhotoCoroutine(viewModel, imageUri)(this)
                }
            }
    }
}
