/*
 * Runs a form that either enrolls a new vehicle in a collection or updates an existing one,
 * depending on whether the view model holds a vehicle presentation built from the navigation
 * argument. The user types a plate number, may pick an owner or driver through a search activity,
 * and may take a photo with a camera app; both picks return through onActivityResult and are kept
 * in the fragment and the view model. The save or update listener checks the input, shows a
 * loading animation and calls the view model, whose result LiveData is observed to restore the
 * form and then either navigate to the vehicle profile or show a toast. The back handler reads
 * three change flags on the view model before letting the user leave, and every view access
 * depends on the binding that exists only between onCreateView and onDestroyView.
 */
package com.obveren.attendance.fragments.vehicles.enroll

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.AnimatedVectorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.net.toFile
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.obveren.attendance.R
import com.obveren.attendance.SearchMemberData
import com.obveren.attendance.UriData
import com.obveren.attendance.activities.search.SearchActivity
import app.home.state.HomeActivityViewModel
import app.ui.binding.AttendanceFormBinding
import app.vehicle.enroll.VehicleEnrollFragmentArgs
import app.vehicle.enroll.VehicleEnrollFragmentDirections
import app.vehicle.enroll.VehicleEnrollViewModel
import com.obveren.attendance.utils.DelegatingFactory
import app.network.Resource
import com.obveren.attendance.utils.isNotNull
import com.obveren.attendance.utils.isNull
import com.obveren.attendance.utils.gone as hideView
import com.obveren.attendance.utils.invisible as makeInvisible
import com.obveren.attendance.utils.showToast
import com.obveren.attendance.utils.show as showView
import app.log.AppLog
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class VehicleEnrollFragment : Fragment() {
    private lateinit var viewModel: VehicleEnrollViewModel
    private lateinit var vmActivity: HomeActivityViewModel
    private val navArgs: VehicleEnrollFragmentArgs by navArgs()
    /**
     * Non-null only between onCreateView and onDestroyView; every binding!! in the listeners and
     * the observer relies on the view still existing when they run.
     */
    private var binding: AttendanceFormBinding? = null
    /**
     * The chosen owner or driver; null means none. It is a plain fragment field, so it outlives a
     * recreated view but is not written to saved state.
     */
    private var selectedMember: SearchMemberData? = null
    /**
     * Read once, on first use. Trailing slashes are trimmed because photo paths are appended
     * directly, so a stored value such as "host/api/" plus "/p.jpg" gives "host/api/p.jpg".
     */
    private val baseUrl by lazy {
        (requireContext().getSharedPreferences(
            "com.obveren.attendance.SHARED_PREF_URL_KEY",
            Context.MODE_PRIVATE
        )
            .getString("com.obveren.attendance.SHARED_PREF_URL", "") ?: "").trimEnd('/')
    }

    /**
     * Opens the member search for a result under ACTION_SEARCH; the chosen member is decoded in
     * onActivityResult.
     */
    private val searchListener = View.OnClickListener {
        val intent = Intent(activity, SearchActivity::class.java).apply {
            action = null
        }
        startActivityForResult(
            intent,
            ACTION_SEARCH
        )
    }

    /**
     * The camera starts only when both storage-write and camera permissions are held; otherwise
     * both are requested with code 1, and onRequestPermissionsResult starts the camera after the
     * grant.
     */
    private val photoListener = View.OnClickListener {
        if (ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED &&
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
                ), 1
            )
        }
    }

    /**
     * Set as the button action only for an existing vehicle. Checks run in order: a presentation
     * must exist, then a photo (a new one or a stored photo URL), then a plate of at least four
     * characters after trimming, so " AB1 " is rejected.
     */
    private val updateListener = View.OnClickListener {
        val plateNumberText = binding!!.editTextPlate.text.toString().trim()
        val memberData = selectedMember
        val presentation = viewModel.vehiclePresentation
        val vehicleImageData = viewModel.cachedPhotoData
        if (presentation == null) {
            showToast("Failed to update vehicle data")
            return@OnClickListener
        }
        // A new photo may be skipped when the stored vehicle already has a photo URL;
        // updateVehicle then receives null image data.
        if (vehicleImageData == null) {
            if (presentation.photoUrl.isNull()) {
                showToast("Vehicle Photo required!!")
                return@OnClickListener
            }
        }
        if (plateNumberText.isNotEmpty() && plateNumberText.length >= 4) {
            // Without a member the request is sent only after the user confirms, with a null
            // member id.
            if (memberData.isNull()) {
                MaterialAlertDialogBuilder(
                    requireContext(),
                    R.style.MaterialAlertDialog_Rounded
                )
                    .setTitle("Save without Owner / Driver?")
                    .setPositiveButton("Save") { _, _ ->
                        lifecycleScope.launch {
                            // hasDate is lowered while a request is running and raised again in
                            // the result observer.
                            vmActivity.hasDate = false
                            // Disables the button, so a second request cannot be sent until the
                            // observer re-enables it.
                            showLoading(binding!!)
                            viewModel.updateVehicle(
                                navArgs.collectionId,
                                presentation.vehicleId,
                                plateNumberText,
                                memberData?.memberId,
                                vehicleImageData
                            )
                        }
                    }
                    .setNegativeButton("Cancel", null)
                    .show()
            } else {
                vmActivity.hasDate = false
                showLoading(binding!!)
                viewModel.updateVehicle(
                    navArgs.collectionId,
                    presentation.vehicleId,
                    plateNumberText,
                    memberData?.memberId,
                    vehicleImageData
                )
            }
        } else {
            showToast("plate number must be 4 characters long!!")
        }
    }

    /**
     * Set as the button action only for a new vehicle; unlike update, a cached photo is always
     * required here, since there is no stored photo to fall back on.
     */
    private val saveListener = View.OnClickListener {
        val plateNumberText = binding!!.editTextPlate.text.toString().trim()
        val memberData = selectedMember
        val vehicleImageData = viewModel.cachedPhotoData
        // Fails both when no photo is cached and when the cached data yields no URI.
        if (vehicleImageData?.toUri().isNull()) {
            showToast("Vehicle Photo required!!")
            return@OnClickListener
        }
        if (plateNumberText.isNotEmpty() && plateNumberText.length >= 4) {
            if (memberData.isNull()) {
                MaterialAlertDialogBuilder(
                    requireContext(),
                    R.style.MaterialAlertDialog_Rounded
                )
                    .setTitle("Save without Owner / Driver?")
                    .setPositiveButton("Okay") { _, _ ->
                        lifecycleScope.launch {
                            vmActivity.hasDate = false
                            showLoading(binding!!)
                            viewModel.addNewVehicle(
                                navArgs.collectionId,
                                plateNumberText,
                                memberData
                            )
                        }
                    }
                    .setNegativeButton("Cancel", null)
                    .show()
            } else {
                vmActivity.hasDate = false
                showLoading(binding!!)
                viewModel.addNewVehicle(navArgs.collectionId, plateNumberText, memberData)
            }
        } else {
            showToast("plate number must be 4 characters long!!")
        }
    }

    /**
     * Creates the fragment-scoped enroll view model and the activity-scoped home view model, then
     * fills the form for new or existing mode and wires all listeners and the result observer.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The factory runs only when no view model exists yet for this fragment, so
        // navArgs.vehicle is read once and later view recreations reuse the same state.
        viewModel = ViewModelProvider(
            this,
            DelegatingFactory { VehicleEnrollViewModel(requireActivity().application, navArgs.vehicle) }
        )[VehicleEnrollViewModel::class.java]
        vmActivity = ViewModelProvider(requireActivity())[HomeActivityViewModel::class.java]

        if (isNewVehicle()) {
            // In new mode the photo arrives as a JSON-encoded UriData argument; storing it as
            // cachedPhotoData is what lets saveListener pass its photo check.
            navArgs.imageUri?.let {
                val uriData = Json.decodeFromString<UriData>(it)
                viewModel.cachedPhotoData = uriData
                val uri = uriData.toUri()
                AppLog.log(uriData.toUri().toString())
                Glide.with(requireContext())
                    .asDrawable()
                    .load(uri)
                    .into(binding!!.imageStudentProfile)
            }
            binding!!.layoutButton.setOnClickListener(saveListener)
            binding!!.editTextPlate.setText(navArgs.plateNumber)
        } else {
            // In existing mode the form is filled from the presentation: first associate, stored
            // photo and plate number.
            viewModel.vehiclePresentation?.let { presentation ->
                presentation.associates?.let { items ->
                    items.firstOrNull()?.let {
                        // Only the first associate is preselected, and only until a member is
                        // picked, so a recreated view keeps the pick. Fields not present in the
                        // presentation are left blank or null.
                        selectedMember = selectedMember ?: SearchMemberData(
                            memberId = it.memberId,
                            collectionName = "",
                            name = it.name,
                            mobile = null,
                            photoUrl = null
                        )
                        binding!!.editTextDriver.setText(selectedMember?.name)
                    }
                }
                // Loads the stored photo by joining the trimmed base URL with the presentation's
                // photo path.
                Glide.with(requireContext())
                    .load("$baseUrl${presentation.photoUrl}")
                    .into(binding!!.imageStudentProfile)
                binding!!.layoutButton.setOnClickListener(updateListener)
                binding!!.editTextPlate.setText(presentation.plateNumber)
            }
        }

        // Captured after the plate is prefilled above, so the baseline is the starting plate; the
        // watcher is added only afterwards, so the prefill itself never sets plateChanged.
        val inputTextString = binding!!.editTextPlate.text.toString().trim().uppercase(Locale.ENGLISH)
        binding!!.editTextPlate.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Comparison is trimmed and upper-cased, so " ab12" against "AB12" counts as
                // unchanged. Only a real difference sets plateChanged.
                viewModel.plateChanged = s.toString().trim().uppercase(Locale.ENGLISH) != inputTextString
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // Tapping the photo opens the enroll destination with an image URI and a plate. New mode
        // passes the cached photo and the plate argument, or does nothing without a photo;
        // existing mode prefers a newly cached photo, falls back to the stored photo URL, and does
        // nothing when neither exists.
        binding!!.cardStudentProfile.setOnClickListener {
            val vehicleImageData = viewModel.cachedPhotoData
            if (isNewVehicle()) {
                if (vehicleImageData == null) return@setOnClickListener
                findNavController().navigate(
                    VehicleEnrollFragmentDirections.createEnrollAction(
                        vehicleImageData.toUri().toString(),
                        navArgs.plateNumber ?: ""
                    )
                )
            } else {
                if (vehicleImageData == null) {
                    // Returns when the stored photo URL is null.
                    if (!viewModel.vehiclePresentation?.photoUrl.isNotNull()) return@setOnClickListener
                    findNavController().navigate(
                        VehicleEnrollFragmentDirections.createEnrollAction(
                            "$baseUrl${viewModel.vehiclePresentation?.photoUrl}",
                            viewModel.vehiclePresentation?.plateNumber ?: ""
                        )
                    )
                } else {
                    findNavController().navigate(
                        VehicleEnrollFragmentDirections.createEnrollAction(
                            vehicleImageData.toUri().toString(),
                            viewModel.vehiclePresentation?.plateNumber ?: ""
                        )
                    )
                }
            }
        }

        binding!!.fabPhoto.setOnClickListener(photoListener)
        binding!!.viewClickWrapper.setOnClickListener(searchListener)
        // Each non-null result first restores the form from the loading state, whatever the
        // outcome, and only then branches on success or error.
        viewModel.result.observe(viewLifecycleOwner) { result ->
            result?.let {
                val formBinding = binding!!
                val loadingIcon = formBinding.loading
                (loadingIcon.drawable as? AnimatedVectorDrawable)?.stop()
                formBinding.loading.hideView()
                formBinding.textEnroll.showView()
                formBinding.layoutButton.isEnabled = true
                vmActivity.hasDate = true
                when (it) {
                    is Resource.ResourceSuccess -> {
                        try {
                            // The local photo is deleted and forgotten after a successful save.
                            // Uri.toFile throws for a URI whose scheme is not "file", and that
                            // exception is swallowed here.
                            viewModel.cachedPhotoData?.toUri()?.toFile()?.delete()
                            viewModel.cachedPhotoData = null
                        } catch (e: Exception) {
                        }
                        // Opens the saved vehicle's profile with its JSON, popping back to the
                        // vehicle list but keeping it, so back from the profile skips this form.
                        findNavController().navigate(
                            R.id.action_vehicleEnrollFragment_to_vehicleProfileFragment,
                            bundleOf(
                                "collectionId" to navArgs.collectionId,
                                "vehicle" to Json.encodeToString(it.data),
                                "selectedDate" to navArgs.selectedDate
                            ),
                            NavOptions.Builder().setPopUpTo(R.id.vehicleListFragment, false).build()
                        )
                    }

                    is Resource.ResourceError.ApiResultMessage -> {
                        // 470: the vehicle is already enrolled
                        if (it.code != 470) {
                            // Any other code shows the server's own message.
                            showToast(it.message)
                        } else {
                            showToast("Vehicle already exist", Toast.LENGTH_LONG)
                        }
                    }

                    is Resource.ResourceError.ApiResultError -> {
                        showToast(it.message)
                    }

                    else -> Unit
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflates the view before onActivityCreated reads the binding.
        binding = AttendanceFormBinding.inflate(layoutInflater, container, false)
        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed and is
        // not added twice across view recreations.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, true) {
            AppLog.log("Back pressed")
            // These three flags act as "unsaved change" markers: memberChanged is set by a changed
            // member, photoChanged by a new camera photo, and plateChanged by a plate edit. Any one of
            // them triggers the discard prompt.
            if (viewModel.memberChanged || viewModel.photoChanged || viewModel.plateChanged) {
                MaterialAlertDialogBuilder(
                    requireContext(),
                    R.style.MaterialAlertDialog_Rounded
                )
                    .setTitle("Discard changes?")
                    .setPositiveButton("Discard") { _, _ ->
                        isEnabled = false
                        // The callback was disabled just before, so this back press goes to the
                        // default handling instead of reopening the prompt.
                        activity?.onBackPressed()
                    }
                    .setNegativeButton("Cancel", null)
                    .show()
            } else {
                // Without changes the fragment is left at once, with the callback disabled for the
                // same reason as in the discard branch.
                isEnabled = false
                activity?.onBackPressed()
            }
        }
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the views; the fragment itself may live on in the back stack.
        binding = null
    }

    /**
     * Handles two request codes: a member picked in search and a photo taken by the camera.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ACTION_SEARCH) {
            if (resultCode == Activity.RESULT_OK && data.isNotNull()) {
                // The search result must carry the member as JSON under this extra key; a missing
                // extra throws.
                val searchData = Json.decodeFromString<SearchMemberData>(
                    data!!.getStringExtra("com.obveren.attendance.KEY_MEMBER_DATA")!!
                )
                // Both branches store searchData; the only difference is that choosing a member
                // other than the current one sets memberChanged, which marks the form as changed for
                // the back handler. A first pick, when no member was selected yet, does not set
                // it.
                selectedMember = selectedMember?.let {
                    if (it.memberId != searchData.memberId) {
                        viewModel.memberChanged = true
                        searchData
                    } else {
                        searchData
                    }
                } ?: searchData
                // Shows the chosen member's name in the driver field.
                binding!!.editTextDriver.setText(selectedMember?.name)
            }
        } else if (requestCode == CAPTURE_PHOTO && resultCode == Activity.RESULT_OK) {
            // Marked changed as soon as the camera reports success. The camera writes to the file
            // passed via EXTRA_OUTPUT, so the returned intent is not read; the file's URI comes
            // from the view model, which outlives configuration changes.
            viewModel.photoChanged = true
            viewModel.lastPhotoUri?.let { uri ->
                viewModel.cachedPhotoData = UriData(uri.toString(), false)
                Glide.with(requireContext())
                    .asDrawable()
                    .load(uri)
                    .into(binding!!.imageStudentProfile)
            }
        }
    }

    /**
     * Names the file with a "JPEG_" prefix, a second-precision timestamp and an underscore;
     * createTempFile adds unique characters before ".jpg", so two shots in the same second still
     * get separate files.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(
            Date()
        )
        // The app-specific pictures directory needs no extra permission and is removed with the
        // app.
        val storageDir: File = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        return File.createTempFile(
            "JPEG_$timeStamp".plus("_"),  /* prefix */".jpg",  /* suffix */
            storageDir /* directory */
        ).apply {
            // Remember the file's uri for the camera result
            viewModel.lastPhotoUri = Uri.fromFile(this)
        }
    }

    /**
     * Starts the camera only when an app can handle the capture intent; otherwise nothing happens.
     * The file is created first so its file URI is kept for loading and deleting, while the camera
     * gets a FileProvider content URI for the same file.
     */
    private fun launchCamera() {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        cameraIntent.resolveActivity(requireActivity().packageManager)?.let {
            val photoFile: File? = try {
                createImageFile()
            } catch (e: IOException) {
                // Error occurred while creating the File
                null
            }
            photoFile?.let {
                // The authority must match a FileProvider declared for the app, or getUriForFile
                // throws.
                val photoURI: Uri = FileProvider.getUriForFile(
                    requireActivity(),
                    "com.obveren.attendance.fileprovider",
                    it
                )
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(cameraIntent, CAPTURE_PHOTO)
            }
        }
    }

    /**
     * New versus existing mode is decided only by whether the view model holds a presentation.
     */
    private fun isNewVehicle(): Boolean = viewModel.vehiclePresentation == null

    /**
     * Builds a fresh animated drawable on each call, hides the button text and disables the button
     * until the result observer restores them.
     */
    private fun showLoading(formBinding: AttendanceFormBinding) {
        val animation = requireContext().getDrawable(R.drawable.loading_animation)
                as AnimatedVectorDrawable
        formBinding.layoutButton.isEnabled = false
        formBinding.loading.showView()
        formBinding.textEnroll.makeInvisible()
        formBinding.loading.setImageDrawable(animation)
        animation.start()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        when (requestCode) {
            // Code 1 is the one used by photoListener.
            1 -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.all {
                        it == PackageManager.PERMISSION_GRANTED
                    }) {
                    launchCamera()
                }
            }

            else -> Unit
        }
    }

    /**
     * Request codes that tell onActivityResult which screen returned.
     */
    companion object {
        private const val ACTION_SEARCH = 1232
        private const val CAPTURE_PHOTO = 425
    }
}
