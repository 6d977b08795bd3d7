/*
 * Shows a dialog that collects a new member's name, phone, email, group and optional camera photo,
 * then submits them through a view model. The groups load once the fragment starts and fill a
 * dropdown, with the first one preselected. The camera writes each capture to a temp file whose
 * Uri the view model keeps. The save click validates the fields and calls createMember, whose
 * LiveData result switches the form between a spinner, an error toast and dismissal. The view
 * model holds the photo state, so it survives the dialog being recreated, and it deletes an unsent
 * photo when cleared.
 */
package app.dialog.createmember

import android.Manifest
import android.app.Activity.RESULT_OK
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Patterns
import android.view.View
import android.widget.Toast
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.net.toFile
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.obveren.attendance.R
import com.obveren.attendance.UriData
import com.obveren.attendance.activities.search.SearchActivity
import app.attendance.collection.CollectionData
import app.attendance.collection.MemberCreateData
import app.attendance.collection.databinding.DialogCreateMemberBinding
import app.network.ApiCall
import app.network.Resource
import com.obveren.attendance.utils.currentDate
import com.obveren.attendance.utils.gone
import com.obveren.attendance.utils.invisible
import com.obveren.attendance.utils.hideKeyboard
import com.obveren.attendance.utils.showToast
import com.obveren.attendance.utils.showToast as toast
import com.obveren.attendance.utils.show as visible
import app.log.AppLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CreateMemberDialog : DialogFragment() {

    private val viewModel by viewModels<CreateMemberViewModel>()
    /**
     * Nullable because it exists only between onCreateDialog and onDestroyView; every use asserts
     * it with !!, so a callback arriving outside that window throws.
     */
    private var binding: DialogCreateMemberBinding? = null
    /**
     * Set to the first group when the list loads and changed by dropdown picks; the save click
     * refuses to submit while it is null.
     */
    private var selectedGroup: CollectionData? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = DialogCreateMemberBinding.inflate(layoutInflater)
        // The spinner shows until the group list arrives and onCreate's coroutine swaps it for the
        // form.
        binding!!.loading.visible()
        binding!!.buttonSave.setOnClickListener(createClickListener)
        binding!!.imageViewLayout.setOnClickListener {
            // Both permissions must already be granted to open the camera directly; otherwise the
            // request's answer arrives in onRequestPermissionsResult, which opens it then.
            if (ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                launchCamera()
            } else {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    ), REQUEST_CODE_PERMISSIONS
                )
            }
        }

        return MaterialAlertDialogBuilder(requireActivity(), R.style.MaterialAlertDialog_Rounded)
            .setView(binding!!.root)
            .create()
    }

    private val createClickListener = View.OnClickListener {
        // Each check returns early with a toast, so only fully valid input reaches the view model.
        lifecycleScope.launch(Dispatchers.Main) {
            activity?.hideKeyboard()
            val collectionId = selectedGroup?.collectionId
            if (collectionId == null) {
                toast("Please select a group")
                return@launch
            }
            val name = binding!!.editTextMemberName.text.toString().trim()
            val phone = binding!!.editTextMemberPhone.text.toString().trim()
            val email = binding!!.editTextMemberEmail.text.toString().trim()
            // Applied after trimming, so "  Ann " (3 characters) is rejected and "Anna" passes.
            if (name.isBlank() || name.length <= 3) {
                toast("Member name should be at least 4 characters long")
                return@launch
            }

            // Phone is optional; a non-blank value needs at least 10 characters, so "555123456"
            // (9) is rejected.
            if (phone.isNotBlank() && phone.length <= 9) {
                toast("Please enter a valid phone number")
                return@launch
            }

            // Email is also optional and only checked against Android's address pattern when
            // present.
            if (email.isNotBlank() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                toast("Please enter a valid email address")
                return@launch
            }

            val memberCreateData = MemberCreateData(name, "abc", email, phone)
            // Passes the last kept capture, or null if no photo was taken.
            viewModel.createMember(collectionId, memberCreateData, viewModel.pendingUriData)
        }
    }

    private val resultObserver = Observer<Resource<String>> {
        when (it) {
            Resource.ResourceLoading -> {
                // While the request runs, back presses and outside taps cannot close the dialog.
                isCancelable = false
                binding!!.dialogContainer
                    .gone()
                binding!!.loading.visible()
            }
            is Resource.ResourceSuccess -> {
                (requireActivity() as SearchActivity).binding
                    .searchInput.setText(it.data)
                toast("Created Member ${it.data}")
                dismiss()
            }
            else -> {
                // API result codes map to fixed messages; any unlisted code gets the generic retry
                // text.
                if (it is Resource.ResourceError.ApiResultMessage) {
                    toast(
                        when (it.code) {
                            401 -> "Invalid token, Please login again."
                            480 -> "No face found in profile picture."
                            481 -> "Maximum member limit reached"
                            482 -> "Maximum profile upload limit reached."
                            else -> "Something went wrong!\nPlease try again."
                        }
                    )
                } else if (it is Resource.ResourceError.ApiResultError) {
                    toast(it.message)
                }
                // On any error the dialog becomes closable again and the form returns, so the user
                // can edit and resave.
                isCancelable = true
                binding!!.dialogContainer
                    .visible()
                binding!!.loading.gone()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Uses the fragment as lifecycle owner; by now onCreateDialog has created the binding the
        // observer writes to.
        viewModel.resultsLiveData.observe(this, resultObserver)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        AppLog.log("result code $resultCode  request code $requestCode")
        if (requestCode == REQUEST_CODE_IMAGE_CAPTURE && RESULT_OK == resultCode) { // captured by camera
            // tempUri was set by createImageFile just before the camera opened.
            viewModel.tempUri?.let { uri ->
                if (!isAdded)
                    return@let
                try { // deleting unsaved last  image
                    // toFile() throws for any Uri whose scheme is not file, so the failure is
                    // swallowed. The previous capture goes only once this one has succeeded, which
                    // leaves at most one unsent photo on disk.
                    viewModel.pendingUriData?.toUri()?.toFile()?.delete()
                    viewModel.pendingUriData = null
                } catch (e: Exception) {

                }
                // The new capture replaces the previous one as the photo that the save click sends
                // and onCleared deletes.
                viewModel.pendingUriData = UriData(uri.toString(), false)
                Glide.with(requireContext())
                    .load(uri)
                    .into(binding!!.imageViewProfile)
            }
        } else if (requestCode == REQUEST_CODE_IMAGE_CAPTURE) {
            // A cancelled or failed capture leaves its empty file, which goes; the earlier photo stays.
            viewModel.tempUri?.toFile()?.delete()
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // File.createTempFile adds random characters after this prefix, so two captures in the
        // same second still get distinct files.
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
        // The app-specific pictures folder on external storage; the !! throws if the call returns
        // null.
        val storageDir = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        val image = File.createTempFile(
            "JPEG_${timeStamp}_",  /* prefix */
            ".jpg",  /* suffix */
            storageDir /* directory */
        )
        // Kept as a file Uri, which toFile() can turn back into a File for deletion, while the
        // camera app gets the content Uri built below.
        viewModel.tempUri = Uri.fromFile(image)
        return image
    }

    private fun launchCamera() {

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            // With no app able to take pictures this is null, and the tap does nothing.
            resolveActivity(requireActivity().packageManager)?.also {
                // Create the File where the photo should go
                val photoFile: File? = try {
                    createImageFile()
                } catch (ex: IOException) {
                    null
                }

                photoFile?.also {
                    // The authority has to match the FileProvider declared for the app, or
                    // getUriForFile throws.
                    val photoURI: Uri = FileProvider.getUriForFile(
                        requireActivity(), "com.obveren.attendance.fileprovider",
                        it
                    )
                    // The camera writes the full-size image into the temp file instead of
                    // returning a thumbnail in the result Intent.
                    putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    startActivityForResult(this, REQUEST_CODE_IMAGE_CAPTURE)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The groups fill views that onCreateDialog binds, so they load once the dialog is started: a reply
        // quick enough to come back without suspending would otherwise find no binding.
        lifecycleScope.launchWhenStarted {
            when (val collectionData = ApiCall.call("Please check your internel connection and try again!") { ApiCall.service().getCollections(currentDate()) }) {
                Resource.ResourceLoading -> {
                    binding!!.dialogContainer.gone()
                    binding!!.loading.visible()
                }
                is Resource.ResourceError.ApiResultError -> {
                    toast(collectionData.message)
                    delay(1000)
                    dismiss()
                }
                is Resource.ResourceSuccess -> {
                    // A null list in the response counts as no groups.
                    val data = collectionData.data.data ?: emptyList()
                    // Groups named "vehicles" in any letter case, such as "Vehicles", are left
                    // out.
                    val filtered = data.filter {
                        !it.collectionName.equals("vehicles", true)
                    }
                    // Sorted in natural String order, so uppercase names come before lowercase
                    // ones.
                    val dataList = filtered.sortedBy { it.collectionName }

                    // With nothing to pick, the dialog cannot save a member, so it closes with a
                    // long toast.
                    if (dataList.isEmpty()) {
                        showToast("No groups found.\nPlease create a group.", Toast.LENGTH_LONG)
                        dismiss()
                        return@launchWhenStarted
                    }
                    // Adapter items follow dataList's order, which is what lets a list position
                    // index dataList.
                    val adapter = ArrayAdapter(
                        requireContext(),
                        R.layout.list_item,
                        dataList.map { item -> item.collectionName }
                    )

                    binding!!.autoCompleteCollectionName.setAdapter(adapter)
                    // Preselecting means the save works without the user opening the dropdown;
                    // with groups "Alpha" and "Beta", "Alpha" is chosen.
                    selectedGroup = dataList[0]
                    // The false argument sets the text without filtering the dropdown.
                    binding!!.autoCompleteCollectionName.setText(adapter.getItem(0), false)
                    binding!!.autoCompleteCollectionName.setOnItemClickListener { _, _, position, _ ->
                        AppLog.log("setting selected value   ${dataList[position]}")
                        selectedGroup = dataList[position]
                    }

                    binding!!.dialogContainer.visible()
                    // invisible rather than gone keeps the spinner's space in the layout.
                    binding!!.loading.invisible()
                }
                is Resource.ResourceError.ApiResultMessage -> {
                    toast("Error while fetching collection data!")
                    // The dialog closes one second after the toast.
                    delay(1000)
                    dismiss()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Lives in the fragment's ViewModel store, so its fields outlast a configuration change while
     * the camera activity is open.
     */
    class CreateMemberViewModel(app: Application) : AndroidViewModel(app) {

        val results = MutableLiveData<Resource<String>>()
        /**
         * The same object as results, typed read-only for the observer.
         */
        val resultsLiveData = results as LiveData<Resource<String>>

        /**
         * The temp file for the capture in progress, set before the camera opens and read when its
         * result comes back.
         */
        var tempUri: Uri? = null
        /**
         * The last successful capture not yet sent; replaced by each new capture and deleted when
         * the view model is cleared.
         */
        var pendingUriData: UriData? = null

        fun createMember(collectionId: String, member: MemberCreateData, uriData: UriData?) {
            viewModelScope.launch {
                // viewModelScope runs on the main thread, so Loading is set directly and reaches
                // the observer before the request starts.
                results.value = Resource.ResourceLoading
                // Passes the same values on to the createMember call that takes the image data
                // first.
                createMember(uriData, collectionId, member)
            }
        }

        override fun onCleared() {
            super.onCleared()
            // delete the captured image that was never saved
            try {
                // Runs only when the fragment is finally gone, not on a rotation, so a pending
                // photo outlives recreation.
                pendingUriData?.toUri()?.toFile()?.delete()
                pendingUriData = null
            } catch (e: Exception) {
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the views so the fragment does not hold them after destruction.
        binding = null
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // all() is also true for an empty result array, so an empty answer opens the camera
            // too.
            if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                launchCamera()
            }
        }
    }

    companion object {
        /**
         * The two codes tell the camera result apart from the permission answer in this fragment's
         * callbacks.
         */
        private const val REQUEST_CODE_IMAGE_CAPTURE = 2556
        private const val REQUEST_CODE_PERMISSIONS = 252
    }
}
