/*
 * Runs a one-shot export download inside a dialog that back press and outside taps cannot close.
 * onCreate checks the write-storage permission and either starts the download or asks for it, and
 * the permission callback then starts it or closes the dialog. The download coroutine builds the
 * file name and MIME type from the navigation arguments and saves on the IO dispatcher. It then
 * switches to the main thread to turn the progress view into a result view with a share button
 * and, below Android Q, an open button. One listener class, keyed by an integer action code,
 * serves cancel, open and share.
 */
package com.obveren.attendance.dialogs.dia_download

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.app.DownloadManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.whenStarted
import androidx.navigation.fragment.navArgs
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textview.MaterialTextView
import com.obveren.attendance.R
import com.obveren.attendance.activities.home.HomeActivity
import app.download.DialogDownloadArgs
import app.download.downloadLegacyCoroutine
import app.download.downloadQCoroutine
import app.home.state.HomeActivityViewModel
import app.ui.binding.DownloadBinding
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import com.obveren.attendance.utils.gone
import com.obveren.attendance.utils.show
import com.obveren.attendance.utils.showToast

/**
 * Dialog that owns the download job and its result screen; the views live in binding between
 * onCreateDialog and onDestroyView.
 */
@Suppress("BlockingMethodInCoroutine")
class DialogDownload : DialogFragment() {

    companion object {
        /**
         * Passed to requestPermissions and matched again in onRequestPermissionsResult; results
         * carrying any other code are ignored.
         */
        const val REQUEST_PERMISSIONS = 5555
    }

    /**
     * Built in onCreateDialog and cleared in onDestroyView, so every binding!! access must happen
     * while the dialog view exists.
     */
    private var binding: DownloadBinding? = null
    /**
     * Supplies the base file name, the format flag exportXlsx and the two counts checked in
     * onDismiss.
     */
    val args: DialogDownloadArgs by navArgs()
    /**
     * Kept so the cancel action can stop an unfinished download.
     */
    private var downloadJob: Job? = null
    /**
     * Set to true on the main thread only after the file has been saved and the result view shown;
     * onDismiss reads it.
     */
    private var downloadComplete: Boolean = false
    /**
     * Read by the open and share actions, which both do nothing while it is null.
     */
    var fileUri: Uri? = null
    /**
     * Action codes: 1 cancels, 2 opens the file and 3 shares it; code 0, which opens the system
     * downloads list, has no listener here.
     */
    private val cancelListener = ActionClickListener(1)
    private val shareListener = ActionClickListener(3)
    private val openListener = ActionClickListener(2)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflated with no parent because the dialog builder attaches the view through setView.
        val dialogView = layoutInflater.inflate(R.layout.dialog_download, null, false)

        // Every view of the layout is required; a missing one is reported by its resource name
        fun missingView(id: Int): Nothing = throw NullPointerException(
            "Missing required view with ID: " + dialogView.resources.getResourceName(id)
        )

        val messageText = dialogView.findViewById<MaterialTextView>(R.id.MessageText)
            ?: missingView(R.id.MessageText)
        val buttonBrowse = dialogView.findViewById<MaterialButton>(R.id.buttonBrowse)
            ?: missingView(R.id.buttonBrowse)
        val buttonCancel = dialogView.findViewById<MaterialButton>(R.id.buttonCancel)
            ?: missingView(R.id.buttonCancel)
        val buttonOpen = dialogView.findViewById<MaterialButton>(R.id.buttonOpen)
            ?: missingView(R.id.buttonOpen)
        val buttonShare = dialogView.findViewById<MaterialButton>(R.id.buttonShare)
            ?: missingView(R.id.buttonShare)
        val dialogContainer = dialogView.findViewById<RelativeLayout>(R.id.dialogContainer)
            ?: missingView(R.id.dialogContainer)
        val progressIndicator = dialogView.findViewById<ProgressBar>(R.id.progressIndicator)
            ?: missingView(R.id.progressIndicator)
        val titleText = dialogView.findViewById<MaterialTextView>(R.id.titleText)
            ?: missingView(R.id.titleText)

        // The cast requires the layout root to be a FrameLayout; any other root type throws
        // ClassCastException here.
        binding = DownloadBinding(
            dialogView as FrameLayout, messageText, buttonBrowse, buttonCancel, buttonOpen,
            buttonShare, dialogContainer, progressIndicator, titleText
        )
        // With back press and outside taps disabled, the dialog closes only through the cancel
        // button or the dismiss calls in the download and permission paths.
        isCancelable = false
        val view = binding!!.root
        binding!!.buttonCancel.setOnClickListener(cancelListener)
        return MaterialAlertDialogBuilder(requireActivity(), R.style.MaterialAlertDialog_Rounded)
            .setView(view).create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activityViewModel = ViewModelProvider(requireActivity())[HomeActivityViewModel::class.java]
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED
        ) {
            // onCreate runs before onCreateDialog, so binding is still null here; the download
            // body waits in whenStarted until the fragment is started, by which time the views
            // exist.
            startDownload()
        } else {
            // The answer arrives in onRequestPermissionsResult under REQUEST_PERMISSIONS.
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_PERMISSIONS)
        }
    }

    /**
     * Chooses the API 29+ routine or the legacy routine by platform version; both run on the IO
     * dispatcher so the caller's thread is never blocked by the write.
     */
    private suspend fun saveToFile(filename: String, mimeType: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            withContext(Dispatchers.IO) {
                downloadQCoroutine(filename, mimeType)
            }
        } else {
            withContext(Dispatchers.IO) {
                downloadLegacyCoroutine(filename, mimeType)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun startDownload() {
        // Launched in a standalone IO scope rather than a lifecycle scope; the only link to the
        // fragment is whenStarted and the stored job that cancel stops.
        downloadJob = CoroutineScope(Dispatchers.IO).launch {
            whenStarted {
                try {
                    coroutineScope {
                        val filename: String
                        val mimeType: String
                        // For example, filename "report" becomes "report.xlsx" with the
                        // spreadsheet MIME type when exportXlsx is true, else "report.csv" with
                        // text/csv.
                        if (args.exportXlsx) {
                            filename = args.filename + ".xlsx"
                            mimeType =
                                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                        } else {
                            filename = args.filename + ".csv"
                            mimeType = "text/csv"
                        }

                        saveToFile(filename, mimeType)

                        // View changes must run on the main thread, so the result screen is built
                        // only after saveToFile returns without throwing.
                        withContext(Dispatchers.Main) {
                            binding!!.progressIndicator.gone()
                            binding!!.titleText.text = "Downloaded"
                            binding!!.buttonShare.show()
                            // From Android Q up the open button stays hidden; below Q it is shown
                            // and wired to action 2.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                binding!!.buttonOpen.gone()
                            } else {
                                binding!!.buttonOpen.show()
                                binding!!.buttonOpen.setOnClickListener(openListener)
                            }
                            binding!!.buttonShare.setOnClickListener(shareListener)
                            // Shows the full saved name, extension included.
                            binding!!.MessageText.text = filename
                            binding!!.MessageText.show()
                            downloadComplete = true
                        }
                    }
                } catch (e: HttpException) {
                    withContext(Dispatchers.Main) {
                        showToast("Error ${e.code()}")
                        dismiss()
                    }
                } catch (e: IOException) {
                    withContext(Dispatchers.Main) {
                        showToast("Error: Failed to create file.")
                        dismiss()
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        showToast("Error: Please check your internet connection and try again.")
                        dismiss()
                    }
                }
            }
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_PERMISSIONS -> {
                // Starts as true only when results exist, so an empty array counts as a denial.
                var allPermissionsGranted = grantResults.isNotEmpty()

                // Any denied entry stops the download. An empty grantResults (an interrupted
                // request) counts as denied.
                for (result in grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allPermissionsGranted = false
                        break
                    }
                }

                if (allPermissionsGranted) {
                    startDownload()
                } else {
                    // A denial closes the dialog without starting a download.
                    dismiss()
                }
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs only after a successful save; the cast requires the host activity to be
        // HomeActivity.
        if (downloadComplete) {
            // Ask for a review only after a larger export
            if (args.membersCount > 5 || args.collectionsCount > 2) {
                (requireActivity() as HomeActivity).requestReview()
            }
        }
    }

    /**
     * The integer action chosen at construction picks the behavior on every click: 0 opens
     * downloads, 1 cancels, 2 opens and 3 shares.
     */
    inner class ActionClickListener(private val action: Int) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (action) {
                0 -> {
                    // Open Android downloads folder
                    startActivity(Intent(DownloadManager.ACTION_VIEW_DOWNLOADS))
                }

                1 -> {
                    // Stops the download if it is still running, then closes the dialog;
                    // downloadComplete remains false, so onDismiss skips its follow-up.
                    downloadJob?.cancel()
                    dismiss()
                }

                2 -> {
                    try {
                        // Returns from onClick, so nothing happens until fileUri has been set.
                        if (fileUri == null) return

                        val mimeType: String
                        val packageName: String

                        if (args.exportXlsx) {
                            mimeType =
                                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                            packageName = "com.microsoft.office.excel"
                        } else {
                            mimeType = "text/csv"
                            packageName = "com.google.android.apps.docs.editors.sheets"
                        }

                        val dataIntent = Intent(Intent.ACTION_VIEW)
                        dataIntent.setDataAndType(fileUri, mimeType)
                        // Lets the receiving app read the content URI without holding storage
                        // permission itself.
                        dataIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                        // MATCH_DEFAULT_ONLY keeps only activities that accept the default
                        // category, which are the ones startActivity can resolve for this intent.
                        val activities =
                            requireActivity().packageManager.queryIntentActivities(
                                dataIntent, PackageManager.MATCH_DEFAULT_ONLY
                            )

                        // With no viewer installed, the fallback opens a store listing for the
                        // package picked above, chosen by export format.
                        if (activities.size > 0) {
                            startActivity(dataIntent)
                        } else {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    ("https://play.google.com/store/apps/details?id=$packageName").toUri()
                                )
                            )
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                        showToast("package not found")
                    }
                }

                3 -> {
                    // Sends the file through a chooser whose title names the format; the MIME type
                    // matches the one used when saving.
                    if (fileUri != null) {
                        val shareIntent = Intent(Intent.ACTION_SEND).apply {
                            type = if (args.exportXlsx) "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" else "text/csv"
                            putExtra(Intent.EXTRA_STREAM, fileUri)
                        }

                        startActivity(
                            Intent.createChooser(
                                shareIntent,
                                "Share ${if (args.exportXlsx) "Excel" else "CSV"} file"
                            )
                        )
                    }
                }
            }
        }
    }
}
