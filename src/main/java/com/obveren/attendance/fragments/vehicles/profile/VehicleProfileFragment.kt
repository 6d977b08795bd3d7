/*
 * Shows one vehicle's profile within a collection and lets the user clock it in or out, capture
 * its photo, and edit or delete it. onCreateView inflates the binding, then onActivityCreated
 * builds the fragment's view model from the navigation arguments and observes three sources: the
 * attendance state, the photo upload result and the activity's configs. A configs emission drives
 * updateProfile, which redraws the name, photos, driver card and the date and clock table from
 * viewModel.vehicle. The camera path runs through a permission check, a temp file whose path is
 * kept on the view model, and onActivityResult. Attendance posting and deletion run in
 * lifecycleScope and pop the back stack on success.
 */
package com.obveren.attendance.fragments.vehicles.profile

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.attendance.collection.CollectionRepository
import com.obveren.attendance.CollectionConfigData
import app.attendance.collection.LoginResponse
import com.obveren.attendance.R
import com.obveren.attendance.SearchMemberData
import com.obveren.attendance.VehiclePresentationData
import app.home.state.HomeActivityViewModel as MainViewModel
import com.obveren.attendance.activities.search.SearchActivity
import com.obveren.attendance.databinding.ItemProfileRowBinding
import com.obveren.attendance.databinding.VehicleProfileFragmentBinding
import com.obveren.attendance.fragments.attendance.state.AttendanceState
import app.network.ApiResult as ApiResponse
import app.network.Resource
import app.log.AppLog
import app.vehicle.profile.ImageResultCoroutine
import app.vehicle.profile.PostAttendanceCoroutine
import app.vehicle.profile.VehicleProfileArgs
import app.vehicle.profile.VehicleProfileViewModel
import unnamed.DialClickListener
import unnamed.VehicleProfileClickListener
import com.obveren.attendance.utils.DelegatingFactory as ViewModelFactory
import app.network.ApiCall
import com.obveren.attendance.utils.isNotNull
import com.obveren.attendance.utils.isNull
import app.network.ApiCall.call as netCall
import app.network.ApiCall.call as safeCall
import com.obveren.attendance.utils.currentDate
import com.obveren.attendance.utils.currentTime
import com.obveren.attendance.utils.gone
import com.obveren.attendance.utils.goneIf
import com.obveren.attendance.utils.hide
import com.obveren.attendance.utils.hideKeyboard
import com.obveren.attendance.utils.isNotNullOrEmpty
import com.obveren.attendance.utils.show
import com.obveren.attendance.utils.showColoredToast
import com.obveren.attendance.utils.showIf
import com.obveren.attendance.utils.showToast
import com.obveren.attendance.utils.toDisplayTime
import com.obveren.attendance.utils.toApiDate
import com.obveren.attendance.utils.visibleIf
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class VehicleProfileFragment : Fragment() {

    /**
     * Backing field for the view binding: set in onCreateView and set back to null in
     * onDestroyView, so the fragment does not keep the view hierarchy after its view is destroyed.
     */
    private var _binding: VehicleProfileFragmentBinding? = null
    /**
     * Throws NullPointerException if read outside the onCreateView to onDestroyView window, so
     * code that can run late, such as the button re-enable in onAttendanceClick, checks isAdded
     * first.
     */
    private val binding get() = _binding!!

    /**
     * Member picked in SearchActivity, decoded from JSON in onActivityResult and reset to null
     * whenever the attendance state turns ClockIn.
     */
    private var selectedMember: SearchMemberData? = null
    lateinit var viewModel: VehicleProfileViewModel
    private val navArgs: VehicleProfileArgs by navArgs()

    private lateinit var vmActivityViewModel: MainViewModel

    /**
     * Lazily read once; trailing slashes are stripped so that appending a photoUrl, e.g. "base/"
     * plus "/p.jpg", gives "base/p.jpg". A missing key falls back to the default passed to
     * getString.
     */
    val baseUrl: String by lazy {
        requireContext().getSharedPreferences("com.obveren.attendance.SHARED_PREF_URL_KEY", Context.MODE_PRIVATE)
            .getString("com.obveren.attendance.SHARED_PREF_URL", "").orEmpty().trimEnd('/')
    }

    /**
     * Read once on first use and cached for the fragment's lifetime. Only a stored login mode of
     * exactly "r" counts as read-only; a missing value gives "" and is treated as a full user.
     */
    private val isReadOnlyUser: Boolean by lazy {
        requireContext().run {
            val login = getSharedPreferences(
                getString(R.string.pref_key_login), Context.MODE_PRIVATE
            )

            val loginId = login.getString(getString(R.string.pref_key_login_id), "") ?: ""
            val loginToken = login.getString(getString(R.string.pref_key_login_token), "") ?: ""
            val loginType = login.getString(getString(R.string.pref_key_login_type), "")
            val loginMode = login.getString(getString(R.string.pref_key_login_mode), "") ?: ""

            // Only the mode field decides the result; id, token and type are read just to build
            // the LoginResponse.
            LoginResponse(loginId, loginToken, loginType, loginMode).mode == "r"
        }
    }

    /**
     * Shared by the attendance button text and the clock rows in the profile table, so both always
     * show the same wording.
     */
    private val clockInLabel = "Clock In"
    private val clockOutLabel = "Clock Out"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Activity-scoped view model shared with the host: it holds the title, the configs
        // LiveData and the attendanceStatus flag.
        vmActivityViewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
        vmActivityViewModel.setTitle("Vehicle")

        // The factory gets the vehicle from the navigation arguments and true when selectedDate is
        // not today's date. ViewModelProvider hands back an existing instance after a
        // configuration change, so the factory runs only when no instance exists yet.
        viewModel = ViewModelProvider(
            this, ViewModelFactory {
                VehicleProfileViewModel(
                    requireActivity().application, navArgs.vehicle, navArgs.selectedDate != currentDate()
                )
            }
        ).get(VehicleProfileViewModel::class.java)

        // Acts only once configs have loaded with non-null data; a state that arrives earlier is
        // not replayed when configs later succeed, because the configs observer calls only
        // updateProfile.
        viewModel.attendanceStatusData.observe(viewLifecycleOwner, Observer { state ->
            val collection = vmActivityViewModel.configs.value
            if (collection is Resource.ResourceSuccess && collection.data.data.isNotNull()) {
                when (state) {
                    is AttendanceState.ClockIn -> {
                        // A new clock-in starts with no member chosen.
                        selectedMember = null
                        binding.buttonAttendance.text = clockInLabel
                        binding.buttonAttendance.show()
                    }

                    AttendanceState.ClockOut -> {
                        binding.layoutMember.gone()
                        binding.layoutPurposeDropdown.gone()
                        binding.buttonAttendance.text = clockOutLabel
                        binding.buttonAttendance.show()
                    }

                    AttendanceState.Completed -> {
                        binding.buttonAttendance.gone()
                        binding.layoutMember.gone()
                    }
                }

                // Reads the same LiveData again, which within this observer holds the state just
                // handled; it also hides the purpose dropdown for Completed, which the first when
                // leaves alone.
                when (viewModel.attendanceStatusData.value) {
                    is AttendanceState.ClockIn -> {
                    }

                    AttendanceState.ClockOut -> {
                        binding.layoutPurposeDropdown.gone()
                        binding.layoutMember.gone()
                    }

                    AttendanceState.Completed -> {
                        binding.layoutPurposeDropdown.gone()
                        binding.layoutMember.gone()
                        binding.buttonAttendance.gone()
                    }

                    null -> {}
                }
            }
        })
        // ApiResultIdle marks the start of an upload (spinner shown, activity flag false); any
        // other non-null event ends it, and a null event is skipped.
        viewModel.uploadResultData.observe(viewLifecycleOwner, Observer { event ->
            if (event != null) {
                if (event == Resource.ApiResultIdle) {
                    vmActivityViewModel.attendanceStatus = false
                    binding.progressbar.show()
                } else {
                    when (event) {
                        is Resource.ResourceSuccess -> {
                            // The returned vehicle replaces the view model's copy and
                            // updateProfile redraws with the current configs, so a new photoUrl
                            // loads and the photo button hides.
                            event.data.data?.let { vehicle ->
                                viewModel.vehicle = vehicle
                                updateProfile(vmActivityViewModel.configs.value)
                            }
                        }

                        is Resource.ResourceError.ApiResultMessage -> {
                            // Codes 401, 480 and 482 get fixed messages; any other code shows the
                            // server's message.
                            showColoredToast(
                                when (event.code) {
                                    401 -> "Invalid token, Please login again."
                                    480 -> "No face found in profile picture."
                                    482 -> "Max profile upload limit reached."
                                    else -> event.message
                                }, Color.RED, Toast.LENGTH_LONG
                            )
                            // A failed upload puts the placeholder back in place of the preview.
                            binding.imageStudentProfile.setImageResource(R.drawable.ic_car_24px)
                        }

                        is Resource.ResourceError.ApiResultError -> {
                            showColoredToast(event.message, Color.RED, Toast.LENGTH_LONG)
                            binding.imageStudentProfile.setImageResource(R.drawable.ic_car_24px)
                        }

                        else -> {}
                    }

                    // Runs after success and after both error kinds alike, undoing what the idle
                    // event set.
                    vmActivityViewModel.attendanceStatus = true
                    binding.progressbar.gone()
                    // Sets the view model's uploadResultState to null once the event has been
                    // handled.
                    viewModel.uploadResultState.value = null
                }
            }
        })

        // Every emission redraws, including errors, which updateProfile shows as toasts.
        vmActivityViewModel.configs.observe(viewLifecycleOwner, Observer { event ->
            updateProfile(event)
        })

        // Attached only after viewModel is assigned, because both listeners read it.
        binding.buttonAttendance.setOnClickListener(onAttendanceClick)
        binding.editTextMemberName.setOnClickListener(onSearchMemberClick)
    }

    override fun onResume() {
        super.onResume()
        // Hides the keyboard each time the fragment resumes, for example after returning from
        // SearchActivity.
        activity?.hideKeyboard()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        AppLog.log("result code $resultCode  request code $requestCode")
        // 5235 is the request code used in onSearchMemberClick. The extra must be present (the !!
        // throws otherwise) and must decode as SearchMemberData, or decodeFromString throws.
        if (requestCode == 5235 && resultCode == Activity.RESULT_OK && data.isNotNull()) {
            val memberJson = data.getStringExtra("com.obveren.attendance.KEY_MEMBER_DATA")!!
            selectedMember = Json.decodeFromString(memberJson)
            binding.editTextMemberName.setText(selectedMember?.name)
        }

        // 3456 is the code used by dispatchTakePictureIntent. The captured file's path is read
        // from photoPath, set in createImageFile. The upload runs on the IO dispatcher.
        if (requestCode == 3456 && resultCode == Activity.RESULT_OK) {
            lifecycleScope.launch {
                ImageResultCoroutine(this@VehicleProfileFragment).run()
            }
        } else if (requestCode == 500 && resultCode == Activity.RESULT_OK) {
            lifecycleScope.launch {
            }
        }
    }

    //region photo capture

    fun dispatchTakePictureIntent() {
        // Cleared first, so if file creation fails no path from an earlier capture is left behind.
        viewModel.photoPath = null

        Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
            takePictureIntent.resolveActivity(requireActivity().packageManager)?.also {
                val photoFile: File? = try {
                    createImageFile()
                } catch (ex: IOException) {
                    null
                }
                // Continue only if the File was successfully created
                photoFile?.also {
                    // The authority string must match the FileProvider declared in the manifest.
                    // With EXTRA_OUTPUT set, the camera app writes the full image into this file.
                    val photoURI: Uri = FileProvider.getUriForFile(
                        requireActivity(), "com.obveren.attendance.fileprovider", it
                    )
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    // The result arrives in onActivityResult under the same request code.
                    startActivityForResult(takePictureIntent, 3456)
                }
            }
        }
    }

    /**
     * createTempFile appends a random part to the prefix, giving names like
     * JPEG_<yyyyMMdd_HHmmss>_<random>.jpg, so two captures in the same second do not clash.
     * Locale.ENGLISH keeps the digits ASCII on any device locale.
     */
    fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat(
            "yyyyMMdd_HHmmss",
            Locale.ENGLISH
        ).format(Date())
        // The file sits under the app's own Pictures directory on external storage.
        val storageDir: File = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        return File.createTempFile(
            "JPEG_${timeStamp}_",
            ".jpg",
            storageDir
        ).apply {
            // the view model keeps the path of the captured photo
            viewModel.photoPath = this@apply.absolutePath
        }
    }

    /**
     * PERMISSION_REQUEST_CODE matches the request in onPhotoClick; capture restarts only if every
     * entry in grantResults is PERMISSION_GRANTED, and any denial leaves the screen unchanged.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSION_REQUEST_CODE -> {
                if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    dispatchTakePictureIntent()
                }
                return
            }

            else -> {
                // Ignore all other requests.
            }
        }
    }

    //endregion

    suspend fun postAttendance(): Resource<ApiResponse<List<Any>>> {
        // netCall wraps the request in a Resource, using the given text as its failure message.
        // The result is returned unchanged; onAttendanceClick ignores it.
        val collectionId = navArgs.collectionId
        val vehicleId = viewModel.vehicle.vehicleId
        val result = netCall("Failed to mark attendance", true) {
            PostAttendanceCoroutine(collectionId, vehicleId).run()
        }
        when (result) {
            is Resource.ResourceSuccess -> {
                // loadVehicles answers through a callback, so the UI work is moved back to Main.
                withContext(Dispatchers.IO) {
                    // After a successful post, the vehicle is reloaded with the current time
                    // before the screen is left.
                    CollectionRepository.instance.loadVehicles(
                        navArgs.collectionId, viewModel.vehicle.vehicleId, currentTime()
                    ) { vehicle: VehiclePresentationData? ->
                        launch(Dispatchers.Main) {
                            // A null vehicle from the callback keeps the user on this screen.
                            if (vehicle.isNull()) {
                                showToast("Error: Failed to get MemberData")
                            } else {
                                // The message follows the state at callback time: anything but
                                // ClockOut, including Completed or null, reports a clock-in.
                                if (viewModel.attendanceStatusData.value != AttendanceState.ClockOut) {
                                    showToast("Clock-in successful!")
                                } else {
                                    showToast("Clock-out successful!")
                                }
                                // Returns to the previous screen only after a non-null reload.
                                findNavController().popBackStack()
                            }
                        }
                    }
                }
            }

            is Resource.ResourceError.ApiResultMessage -> {
                // Both error kinds show the message and keep the user on this screen so they can
                // retry.
                showToast(result.message)
            }

            is Resource.ResourceError.ApiResultError -> {
                showToast(result.message)
            }

            else -> {}
        }
        return result
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        _binding = VehicleProfileFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding, since the fragment can outlive its view.
        _binding = null
    }

    private val onAttendanceClick = View.OnClickListener {
        // Clicks are ignored while the view model is loading, and the post runs only once configs
        // have loaded with non-null data.
        if (!viewModel.isLoading) {
            val collection = vmActivityViewModel.configs.value
            if (collection is Resource.ResourceSuccess && collection.data.data.isNotNull()) {
                // invokeOnCompletion fires on normal completion, failure or cancellation; the
                // isAdded check avoids touching the binding after the fragment is detached.
                lifecycleScope.launch(Dispatchers.Main) {
                    // disable button to avoid multiple clicks
                    binding.buttonAttendance.isEnabled = false
                    // Suspends until the network call and its result handling finish; the button
                    // stays disabled for that time.
                    postAttendance()
                }.invokeOnCompletion { cause ->
                    if (isAdded) {
                        // enable button
                        binding.buttonAttendance.isEnabled = true
                    }
                }
            } else {
                showToast("Unexpected Error. Please try again.")
            }
        }
    }

    private val onVerificationOptionsClick = View.OnClickListener {
        if (!viewModel.isLoading) {
            // Static information dialog; the null listener on "Okay" only dismisses it.
            MaterialAlertDialogBuilder(it.context, R.style.MaterialAlertDialog_Rounded)
                .setMessage(R.string.vehicle_verification_options_message)
                .setPositiveButton("Okay", null)
                .show()
        }
    }

    private val onPhotoClick = View.OnClickListener {
        if (!viewModel.isLoading) {
            // Both storage and camera permissions must be granted. If either is missing, both are
            // requested together and onRequestPermissionsResult resumes the capture.
            if (ContextCompat.checkSelfPermission(
                    requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    requireActivity(), Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                dispatchTakePictureIntent()
            } else {
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                    PERMISSION_REQUEST_CODE
                )
            }
        }
    }

    // opens the member search; the result arrives in onActivityResult
    private val onSearchMemberClick = View.OnClickListener {
        startActivityForResult(Intent(requireContext(), SearchActivity::class.java), 5235)
    }

    //region menu

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The edit item is shown when no config exists or editEnabled is exactly true; false or
        // null hides it. The delete item is always hidden here.
        inflater.inflate(R.menu.profile_menu, menu)

        val collectionConfig = vmActivityViewModel.getCollectionConfig()
        menu.findItem(R.id.menu_profile_edit)
            .visibleIf(collectionConfig == null || collectionConfig.editEnabled == true)

        menu.findItem(R.id.menu_profile_delete).hide()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_profile_edit -> {
                // The vehicle travels as a JSON string along with its plate number and the
                // selected date; imageUri is null, so no new image is passed.
                findNavController().navigate(
                    VehicleProfileFragmentDirections.actionVehicleProfileFragmentToVehicleEnrollFragment(
                        navArgs.collectionId, viewModel.vehicle.plateNumber, imageUri = null, navArgs.selectedDate,
                        vehicle = Json.encodeToString(viewModel.vehicle)
                    )
                )
            }

            R.id.menu_profile_delete -> {
                // Not cancelable, so only Delete or Cancel closes it; Delete runs deleteVehicle.
                MaterialAlertDialogBuilder(requireContext(), R.style.MaterialAlertDialog_Rounded).apply {
                    setMessage("Delete ${viewModel.vehicle.plateNumber}?")
                    setPositiveButton("Delete") { _, _ -> deleteVehicle() }
                    setCancelable(false)
                    setNegativeButton("Cancel", null)
                    show()
                }
            }

            else -> return false
        }

        // true marks the item as handled; unknown items return false so other handlers can take
        // them.
        return true
    }

    //endregion

    private fun deleteVehicle() {
        // Deletes on the server. On success the cached vehicle list for the collection and date is
        // refreshed, and that refresh's result is not checked, so the toast and pop follow either
        // way.
        lifecycleScope.launch {
            val result = netCall("Please check your internet connection and try again.", true) {
                ApiCall.service().deleteVehicle(navArgs.collectionId, viewModel.vehicle.vehicleId)
            }
            when (result) {
                is Resource.ResourceSuccess -> {
                    // The fragment may have been detached while the call was suspended; navigation
                    // and toasts need it attached.
                    if (!isAdded) return@launch
                    safeCall("") {
                        CollectionRepository.instance
                            .refreshVehicles(navArgs.collectionId, navArgs.selectedDate.toApiDate())
                    }
                    showToast("${viewModel.vehicle.plateNumber} deleted!")
                    findNavController().popBackStack()
                }

                is Resource.ResourceError.ApiResultMessage -> {
                    // Errors are shown only while attached.
                    if (isAdded) showToast(result.message)
                }

                is Resource.ResourceError.ApiResultError -> {
                    if (isAdded) showToast(result.message)
                }

                else -> {}
            }
        }
    }

    private fun updateProfile(event: Resource<ApiResponse<CollectionConfigData>>?) {
        // Redraws from viewModel.vehicle, not from the event's data; errors only show a toast, and
        // loading or null events change nothing.
        when (event) {
            is Resource.ResourceSuccess -> {
                if (vmActivityViewModel.configs.value is Resource.ResourceSuccess) {
                    binding.textProfileName.text = viewModel.vehicle.plateNumber

                    if (viewModel.vehicle.photoUrl.isNotNullOrEmpty()) {
                        // With a photo, the card tap goes to VehicleProfileClickListener; if a
                        // driver exists, the listener set further down replaces this one.
                        binding.cardStudentProfile.setOnClickListener(VehicleProfileClickListener(0, this))
                        Glide.with(requireContext())
                            .load(baseUrl + viewModel.vehicle.photoUrl)
                            .into(binding.imageStudentProfile)
                    } else {
                        // Without a photo, attendance controls are hidden; the attendance-state
                        // observer shows the button again for ClockIn or ClockOut, so the final
                        // visibility depends on which runs last.
                        binding.imageStudentProfile.setImageResource(R.drawable.ic_car_24px)
                        binding.buttonAttendance.gone()
                        binding.layoutMember.gone()
                    }

                    // The first associate is used as the driver; a null or empty list hides the
                    // driver card.
                    val driver = viewModel.vehicle.associates?.firstOrNull()
                    if (driver == null) {
                        binding.driverLayout.gone()
                    } else {
                        // The call button shows only when the driver has a mobile number; its
                        // listener is set either way.
                        binding.fabCall.showIf(driver.mobile.isNotNullOrEmpty())
                        binding.fabCall.setOnClickListener(DialClickListener(0, driver, this))
                        binding.driverName.text = driver.name
                        if (driver.photoUrl.isNotNullOrEmpty()) {
                            Glide.with(requireContext())
                                .load(baseUrl + driver.photoUrl)
                                .circleCrop()
                                .into(binding.driverPhoto)
                            binding.driverPhoto.setOnClickListener(DialClickListener(1, driver, this))
                        }
                        // Replaces the card listener set above, so when a driver exists a card tap
                        // hides the driver layout while it is visible.
                        binding.cardStudentProfile.setOnClickListener {
                            binding.driverLayout.goneIf(binding.driverLayout.visibility == View.VISIBLE)
                        }
                        binding.driverLayout.show()
                    }
                    AppLog.log("photoData  $driver")

                    binding.buttonVerificationOptions.setOnClickListener(onVerificationOptionsClick)
                    // Hidden for read-only users and once a photo exists, so a vehicle is
                    // photographed here only while it has none.
                    binding.fabPhoto.goneIf(isReadOnlyUser || viewModel.vehicle.photoUrl.isNotNullOrEmpty())
                    binding.fabPhoto.setOnClickListener(onPhotoClick)

                    val attendance = viewModel.vehicle.attendance
                    // Cleared on each redraw so repeated config emissions do not stack duplicate
                    // rows.
                    binding.tableProfile.removeAllViews()
                    val selectedDate = navArgs.selectedDate
                    // The Date row always comes first and shows selectedDate as passed in.
                    ItemProfileRowBinding.inflate(layoutInflater).apply {
                        textKey.text = "Date"
                        textValue.text = selectedDate
                        textValue.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorText))
                    }.also { binding.tableProfile.addView(it.root) }

                    // Each clock row is added only when its time is set; e.g. clocked in but not
                    // out gives two rows, Date and a green Clock In, with a red Clock Out added
                    // later.
                    if (attendance != null) {
                        attendance.clockInTime?.let { clockIn ->
                            ItemProfileRowBinding.inflate(layoutInflater).apply {
                                textKey.text = clockInLabel
                                textValue.text = clockIn.toDisplayTime()
                                textValue.setTextColor(
                                    ContextCompat.getColor(requireContext(), android.R.color.holo_green_light)
                                )
                            }.also { binding.tableProfile.addView(it.root) }
                        }
                        attendance.clockOutTime?.let { clockOut ->
                            ItemProfileRowBinding.inflate(layoutInflater).apply {
                                textKey.text = clockOutLabel
                                textValue.text = clockOut.toDisplayTime()
                                textValue.setTextColor(
                                    ContextCompat.getColor(requireContext(), android.R.color.holo_red_light)
                                )
                            }.also { binding.tableProfile.addView(it.root) }
                        }
                    }
                }
            }

            is Resource.ResourceError.ApiResultMessage -> {
                // Config load errors are reported as toasts; the existing profile views are left
                // as they are.
                showToast(event.message)
            }

            is Resource.ResourceError.ApiResultError -> {
                showToast(event.message)
            }

            else -> {}
        }
    }

    companion object {
        private val TAG = VehicleProfileFragment::class.simpleName
        /**
         * Request code shared by requestPermissions in onPhotoClick and the check in
         * onRequestPermissionsResult.
         */
        private const val PERMISSION_REQUEST_CODE = 2356
    }
}
