/*
 * Downloads an image from a URL given as a navigation argument, shows it, and starts automatic
 * detection on it. onCreateDialog builds the binding and a dialog that cannot be cancelled, and
 * onCreate subscribes ViewStateObserver to the view model's results. onStart downloads the file on
 * the IO dispatcher, loads it into the ImageView with Glide, and starts detection with the
 * collection id, the file's URI and a config decoded from JSON. A failed download shows a toast
 * and closes the dialog, while each detection result hides the spinner and goes to UrlLoadAction.
 */
package com.obveren.attendance.dialogs.dia_cctv

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.core.net.toUri
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import app.ui.binding.DialogUrlLoadBinding
import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.obveren.attendance.CollectionConfigData
import com.obveren.attendance.R
import com.obveren.attendance.UriData
import com.obveren.attendance.VehicleSearchData
import app.network.ApiResult
import app.network.Resource
import dialog.cctv.DialogUrlLoadArgs
import dialog.cctv.UrlLoadAction
import dialog.cctv.UrlLoadViewModel
import com.obveren.attendance.utils.showToast
import java.io.File
import java.io.IOException
import java.io.FileOutputStream
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

internal class DialogUrlLoad : DialogFragment() {

  /**
   * Supplies url, collectionId and configData, where configData is a JSON string decoded in
   * onStart.
   */
  internal val args: DialogUrlLoadArgs by navArgs()
  internal val urlViewModel: UrlLoadViewModel by viewModels()
  private var binding: DialogUrlLoadBinding? = null

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val binding = layoutInflater.inflate(R.layout.dialog_url_load, null, false).run {
      // Looks up a view the layout must contain; a missing one is reported by its resource name
      fun <T : View> findRequired(id: Int): T =
          findViewById<T>(id)
              ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))

      DialogUrlLoadBinding(
          this as FrameLayout,
          dialogContainer = findRequired<RelativeLayout>(R.id.dialogContainer),
          imageView = findRequired<ImageView>(R.id.imageView),
          loading = findRequired<ProgressBar>(R.id.loading)
      )
    }
    this.binding = binding
    // Back presses and outside taps cannot close the dialog, so it closes only through dismiss.
    isCancelable = false
    return MaterialAlertDialogBuilder(requireActivity(), R.style.MaterialAlertDialog_Rounded)
        .setView(binding.root)
        .create()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Each result hides the spinner and is handed to UrlLoadAction. The safe call covers results
    // that arrive after the view is gone.
    urlViewModel.results
        .observe(this, ViewStateObserver(this))
  }

  /**
   * Hands each detection result to UrlLoadAction; the reset to idle before a detection is not a
   * result and is skipped.
   */
  class ViewStateObserver(val dialog: DialogUrlLoad) : Observer<Resource<ApiResult<VehicleSearchData>>> {
    override fun onChanged(value: Resource<ApiResult<VehicleSearchData>>) {
      if (value == Resource.ApiResultIdle) return
      dialog.lifecycleScope.launch {
        dialog.binding?.loading?.visibility = View.GONE
        UrlLoadAction(this@ViewStateObserver, value)()
      }
    }
  }

  override fun onStart() {
    super.onStart()
    // onStart runs every time the fragment starts, so each start launches a new download and
    // detection. The block pauses while the fragment is below STARTED.
    lifecycleScope.launchWhenStarted {
      val file = withContext(Dispatchers.IO) {
        // MalformedURLException is an IOException, so a bad URL is also handled here. Other
        // exceptions are not caught.
        try { download(args.url) } catch (e: IOException) { null }
      } ?: return@launchWhenStarted run {
        // A failed download is reported as a failed search is: a toast, then the dialog closes.
        showToast("Please check your internet connection and try again.")
        dismiss()
      }
      // File.toUri gives a file-scheme URI that points into the app's files directory.
      val uri = file.toUri()
      val data = UriData(
          uri.toString(),
          true
      )
    Glide.with(requireContext())
        .load(file)
        .centerCrop()
        .into(binding!!.imageView)
    urlViewModel.startAutoDetection(
      collectionId = args.collectionId,
      uriData = data,
      configData = Json.decodeFromString<CollectionConfigData>(args.configData)
    )
    }
  }

  /**
   * A result that arrives after this finds a null binding and skips hiding the spinner.
   */
  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
  }

  /**
   * This blocks on network and disk, so it is only called inside withContext(Dispatchers.IO). The
   * name is the current time down to milliseconds plus .jpg. Two downloads in the same millisecond
   * would therefore write the same file.
   */
  private fun CoroutineScope.download(url: String): File {
    val outputFile: File = File(
        requireContext().filesDir,
        SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US)
            .format(System.currentTimeMillis()) + ".jpg"
    )

    // The use calls close both the network stream and the file stream, even when copyTo throws.
    URL(url).openStream()
        .use { stream ->
          FileOutputStream(outputFile).use { os ->
            stream.copyTo(os, bufferSize = DEFAULT_BUFFER_SIZE)
          }
        }

    return outputFile
  }
}
