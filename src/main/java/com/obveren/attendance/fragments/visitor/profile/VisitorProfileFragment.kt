/*
 * Shows one visitor's profile for a collection and date, and lets the user clock the visitor in or
 * out, take a profile photo, call the visitor or host, and delete the visitor. The fragment reads
 * its navigation args and two SharedPreferences files, builds VisitorProfileViewModel through
 * DelegatingFactory, and observes it together with the activity-scoped HomeActivityViewModel.
 * showVisitorProfile fills the details table once the activity's configs hold a ResourceSuccess.
 * An attendance click checks host and purpose against CollectionConfigData, then postAttendance
 * calls the server and, on success, AttendanceSubmitCoroutine reloads the member, hands it to the
 * activity view model and navigates up. The binding exists only between onCreateView and
 * onDestroyView.
 */
package com.obveren.attendance.fragments.visitor.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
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
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.attendance.collection.LoginResponse
import com.obveren.attendance.R
import com.obveren.attendance.SearchMemberData
import app.ui.binding.ProfileContentTableBinding
import com.obveren.attendance.databinding.VisitorProfileFragmentBinding
import app.home.state.HomeActivityViewModel
import app.network.ApiResult
import com.obveren.attendance.utils.DelegatingFactory
import app.network.Resource
import com.obveren.attendance.utils.isNotNull
import app.network.ApiCall.call as safeApiCall
import com.obveren.attendance.utils.gone
import com.obveren.attendance.utils.hideIf
import com.obveren.attendance.utils.hideKeyboard
import com.obveren.attendance.utils.isNotNullOrBlank
import com.obveren.attendance.utils.show
import com.obveren.attendance.utils.toDisplayTime
import com.obveren.attendance.utils.showToast as toast
import com.obveren.attendance.utils.currentDate
import app.log.AppLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import android.content.DialogInterface
import androidx.navigation.fragment.findNavController
import com.obveren.attendance.CollectionConfigData
import com.obveren.attendance.MemberDataV2
import app.attendance.collection.CollectionRepository
import app.visitor.profile.ProfileState
import app.network.ApiCall
import app.network.Resource.ResourceError.ApiResultError
import app.network.Resource.ResourceError.ApiResultMessage
import app.network.Resource.ResourceSuccess
import com.obveren.attendance.utils.currentTime
import com.obveren.attendance.utils.isNull
import com.obveren.attendance.utils.showToast
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import app.visitor.profile.HandleImageRequestCoroutine
import app.visitor.profile.PostAttendanceCoroutine
import app.visitor.profile.ProfileActionClickListener
import app.visitor.profile.ProfileImageClickListener
import app.visitor.profile.VisitorProfileFragmentArgs
import app.visitor.profile.VisitorProfileViewModel

class VisitorProfileFragment : Fragment() {

    /**
     * Purpose of visit chosen by the user; it is sent as purposeOfVisit, and null or blank fails
     * the purpose check when that config is enabled.
     */
    var selectedPurpose: String? = null
    /**
     * Host picked on the member search screen, decoded from the result with request code 5235; its
     * name and memberId become the host fields of the post, and null means no host was chosen.
     */
    var searchedMember: SearchMemberData? = null

    /**
     * Read on first access, which needs the fragment attached because requireContext throws
     * otherwise. Trailing slashes are trimmed before photoUrl is appended in showVisitorProfile; a
     * missing key yields an empty base.
     */
    val baseUrl: String by lazy {
        val sharedPreferences = requireContext()
            .getSharedPreferences("com.obveren.attendance.SHARED_PREF_URL_KEY", Context.MODE_PRIVATE)

        (sharedPreferences.getString("com.obveren.attendance.SHARED_PREF_URL", "") ?: "")
            .trimEnd('/')
    }

    private val args: VisitorProfileFragmentArgs by navArgs()
    /**
     * Assigned in onActivityCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: VisitorProfileViewModel
    lateinit var vmActivityViewModel: HomeActivityViewModel

    private var _binding: VisitorProfileFragmentBinding? = null
    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView.
     */
    val binding get() = _binding!!

    // state
    private val isReadOnly: Boolean by lazy {
        // Only a stored mode of exactly "r" counts as read-only; a missing mode becomes "" and
        // leaves editing allowed. The value is cached on first access, so later changes to the
        // stored login are not seen by this instance.
        val context = requireContext()
        val sharedPrefs = context.getSharedPreferences(context.getString(R.string.pref_key_login),Context.MODE_PRIVATE)
        LoginResponse(
            id = sharedPrefs.getString(context.getString(R.string.pref_key_login_id), "") ?: "",
            token = sharedPrefs.getString(context.getString(R.string.pref_key_login_token), "") ?: "",
            _type = sharedPrefs.getString(context.getString(R.string.pref_key_login_type), ""),
            mode = sharedPrefs.getString(context.getString(R.string.pref_key_login_mode), "") ?: ""
        ).mode == "r"
    }

    val clockInLabel = "Clock In"
    val clockOutLabel = "Clock Out"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is never invoked, and the delete item is never
        // shown or hidden.
        setHasOptionsMenu(true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Taken from the activity's store, so title, configs and member are shared with the
        // activity and its other fragments.
        vmActivityViewModel = ViewModelProvider(requireActivity()).get(HomeActivityViewModel::class.java).also {
            it.setTitle("Visitor")
        }

        // The factory lambda runs only when the store has no VisitorProfileViewModel yet, so args
        // and the date comparison are captured once, not on every view recreation.
        val factory = DelegatingFactory {
            VisitorProfileViewModel(
                app = requireActivity().application,
                visitorData = args.member,
                isAttendanceEnabled = args.selectedDate != currentDate()
            )
        }

        viewModel = ViewModelProvider(this, factory)
            .get(VisitorProfileViewModel::class.java).also {
                // Observers are bound to viewLifecycleOwner, which exists here because
                // onActivityCreated follows onCreateView; they stop when the view is destroyed.
                it.visitorState.observe(viewLifecycleOwner, VisitorProfileObserver(0, this))
                it.uploadResult.observe(viewLifecycleOwner, VisitorProfileObserver(2, this))
            }

        vmActivityViewModel.member.observe(viewLifecycleOwner, VisitorProfileObserver(3, this))
        vmActivityViewModel.configs.observe(viewLifecycleOwner, VisitorProfileObserver(1, this))

        binding!!.buttonAttendance.setOnClickListener(onAttendanceClick)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        AppLog.log("result code $resultCode  request code $requestCode")
        // For 5235 the member-data extra must be present, or the !! below throws, and it must be
        // valid SearchMemberData JSON, or decodeFromString throws.
        if (requestCode == 5235
            && resultCode == Activity.RESULT_OK
            && intent.isNotNull()
        ) {
            val data = intent.getStringExtra("com.obveren.attendance.KEY_MEMBER_DATA")!!
            searchedMember = Json.decodeFromString<SearchMemberData>(data)
            binding!!.editTextMemberName.setText(searchedMember?.name)
        }

        // Checked independently of the 5235 case; 3456 is the code used by
        // dispatchTakePictureIntent, and the photo at viewModel.photoPath is processed on
        // Dispatchers.Default.
        if (requestCode == 3456
            && resultCode == Activity.RESULT_OK
        ) {
            // handle image request
            lifecycleScope.launch(Dispatchers.Default) { HandleImageRequestCoroutine(this@VisitorProfileFragment)() }
        } else if (requestCode == 500 && resultCode == Activity.RESULT_OK) {
            // lifecycleScope runs this on the main dispatcher and cancels it if the fragment is
            // destroyed first.
            lifecycleScope.launch { ActivityResultCoroutine().execute() }
        }
    }

    /**
     * Creates an empty .jpg in the app-specific external Pictures directory and stores its
     * absolute path on the view model, which is how the camera result is found later. The name is
     * "JPEG_" plus a yyyyMMdd_HHmmss stamp and an underscore, and createTempFile adds more
     * characters before ".jpg", so two files made in the same second still differ.
     */
    fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat(
            "yyyyMMdd_HHmmss",
            Locale.ENGLISH
        )
            .format(Date())
        val storageDir: File = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        return File.createTempFile(
            "JPEG_${timeStamp}_",  /* prefix */
            ".jpg", /* suffix */
            storageDir /* directory */
        ).apply {
            viewModel.photoPath = absolutePath
        }
    }

    fun dispatchTakePictureIntent() {
        // Cleared first so a path from an earlier capture is never taken for this one when no file
        // can be made.
        viewModel.photoPath = null
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
            // Ensure that there's a camera activity to handle the intent
            takePictureIntent.resolveActivity(requireActivity().packageManager)?.also {
                // Create the File where the photo should go
                val photoFile: File? = try {
                    // An IOException leaves photoFile null, so the camera is not started and
                    // photoPath stays null.
                    createImageFile()
                } catch (ex: IOException) {
                    // Error occurred while creating the File
                    null
                }
                // Continue only if the File was successfully created
                photoFile?.also {
                    // The camera app gets a content URI rather than a file path; the authority has
                    // to match a FileProvider declared for the app, or getUriForFile throws
                    // IllegalArgumentException.
                    val photoURI: Uri = FileProvider.getUriForFile(
                        requireActivity(),
                        "com.obveren.attendance.fileprovider",
                        it
                    )
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    // The camera writes the full image to photoURI, so the 3456 branch of
                    // onActivityResult reads the file at photoPath, not the returned intent.
                    startActivityForResult(takePictureIntent, 3456, null)
                }
            }
        }
    }

    /**
     * Posts the visitor's attendance for args.collectionId with optional host name, host member id
     * and purpose, and returns the Resource unchanged. Only success leads on to the reload and
     * navigation; both error kinds toast their message, and any other variant returns silently.
     */
    suspend fun postAttendance(
        meetingWith: String?,
        meetingWithMember: String?,
        purposeOfVisit: String?
    ): Resource<ApiResult<List<Any>>> {

        val collectionId = args.collectionId
        val memberId = viewModel.visitorData.memberId

        // do attendance submission
        val messageRes = "Failed to mark attendance"
        // post attendance
        val postAttendanceResult: Resource<ApiResult<List<Any>>> = safeApiCall(
            messageRes,
            true
        ) { PostAttendanceCoroutine(collectionId, memberId, meetingWith, meetingWithMember, purposeOfVisit)() }

        when (postAttendanceResult) {
            is Resource.ResourceSuccess -> {
                // The reload runs under Dispatchers.IO, and postAttendance does not return until
                // it finishes.
                withContext(Dispatchers.IO) { AttendanceSubmitCoroutine() }
            }
            is Resource.ResourceError.ApiResultMessage -> {
                // show error message
                toast(postAttendanceResult.message)
            }
            is Resource.ResourceError.ApiResultError -> {
                // show error message
                toast(postAttendanceResult.message)
            }
            else -> {}
        }

        return postAttendanceResult
    }

    // profile menu: editing is hidden, deleting only when not read-only
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Edit is always hidden; delete is shown unless the login is read-only.
        inflater.inflate(R.menu.profile_menu, menu)
        menu.findItem(R.id.menu_profile_edit).isVisible = false
        menu.findItem(R.id.menu_profile_delete).isVisible = !isReadOnly
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = VisitorProfileFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.menu_profile_delete -> {
            // The dialog is not cancelable, so back or an outside tap does not close it; Cancel
            // with a null listener just dismisses it.
            MaterialAlertDialogBuilder(requireContext(), R.style.MaterialAlertDialog_Rounded).apply {
                setTitle("Delete ${viewModel.visitorData.name}?")
                setPositiveButton("Delete", DeleteConfirmListener())
                setCancelable(false)
                setNegativeButton("Cancel", null)
            }.create().show()
            // True marks the item as handled; other items return false so the activity can handle
            // them.
            true
        }
        else -> false
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            2356 -> {
                // Request code 2356 opens the camera only when every requested permission was
                // granted; other codes are ignored.
                if (grantResults.all { it == PackageManager.PERMISSION_GRANTED })
                    dispatchTakePictureIntent()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        activity?.hideKeyboard()
    }

    companion object

    fun dialNumber(number: String) {
        try {
            Intent(Intent.ACTION_DIAL).apply {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed and the user still places the call.
                data = Uri.parse("tel:$number")

                startActivity(this)
            }
        } catch (ex: Exception) {
            // Any failure, such as no app handling ACTION_DIAL, ends in a toast rather than a
            // crash.
            toast("Error: failed to dial number")
        }
    }

    // fills the profile card and the details table once the configs are loaded
    fun showVisitorProfile() {
        // Any other config state leaves the screen untouched, so it must be called again after
        // configs succeed. The table is emptied first so repeat calls rebuild rather than
        // duplicate rows.
        if (vmActivityViewModel.configs.value is Resource.ResourceSuccess<*>) {
            binding!!.textProfileName.text = viewModel.visitorData.name
            val visitor = viewModel.visitorData
            binding!!.fabCall.hideIf(visitor.mobile.isNullOrBlank())
            binding!!.fabCall.setOnClickListener(onCallClick)
            val attendance = visitor.attendance
            binding!!.tableProfile.removeAllViews()

            // Rows are placed by index: Date is added, clock-in and clock-out are appended, then
            // host goes to index 0 and purpose to index 1. With all present the order is Host,
            // Purpose, Date, Clock In, Clock Out; with no host, purpose lands after Date, giving
            // Date, Purpose, Clock In, Clock Out.
            val date = args.selectedDate
            ProfileContentTableBinding.inflate(layoutInflater).apply {
                textKey.text = "Date"
                textValue.text = date
                textValue.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorText))
            }.also { binding!!.tableProfile.addView(it.root) }

            if (attendance != null) {
                attendance.clockInTime?.let { clockIn ->
                    ProfileContentTableBinding.inflate(layoutInflater).apply {
                        textKey.text = clockInLabel
                        textValue.text = clockIn.toDisplayTime()
                        textValue.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.holo_green_light))
                    }.also { binding!!.tableProfile.addView(it.root) }
                }
                attendance.clockOutTime?.let { clockOut ->
                    ProfileContentTableBinding.inflate(layoutInflater).apply {
                        textKey.text = clockOutLabel
                        textValue.text = clockOut.toDisplayTime()
                        textValue.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.holo_red_light))
                    }.also { binding!!.tableProfile.addView(it.root) }
                }
                // host row goes to the top of the table
                attendance.hostData?.let { host ->
                    ProfileContentTableBinding.inflate(layoutInflater).apply {
                        textKey.text = getString(R.string.host)
                        textValue.text = host.name.capitalize()
                        textValue.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorText))
                        // The row's action button appears only for a non-blank host mobile.
                        host.mobile.takeUnless { it.isNullOrBlank() }?.let { phone ->
                            button.show()
                            button.setOnClickListener(
                                ProfileActionClickListener(phone, this, host, this@VisitorProfileFragment, attendance)
                            )
                        }
                    }.also { binding!!.tableProfile.addView(it.root, 0) }
                }
                // purpose row goes right below the host row
                attendance.purposeOfVisit?.let { purpose ->
                    ProfileContentTableBinding.inflate(layoutInflater).apply {
                        textKey.text = getString(R.string.purposeOfVisit)
                        textValue.text = purpose.capitalize()
                        textValue.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorText))
                    }.also { binding!!.tableProfile.addView(it.root, 1) }
                }
            }

            // With no photo the default icon is shown and both the attendance button and the
            // member layout are hidden.
            if (viewModel.visitorData.photoUrl.isNotNullOrBlank()) {
                binding!!.cardStudentProfile.setOnClickListener(ProfileImageClickListener(this))
                Glide.with(requireContext())
                    .load(baseUrl + viewModel.visitorData.photoUrl)
                    .into(binding!!.imageStudentProfile)
            } else {
                binding!!.imageStudentProfile.setImageResource(R.drawable.ic_user)
                binding!!.buttonAttendance.gone()
                binding!!.layoutMember.gone()
            }
            binding!!.buttonVerificationOptions.setOnClickListener(onVerificationClick)
            // The photo button shows only when the login is not read-only and no photo exists yet.
            binding!!.fabPhoto.hideIf(isReadOnly || viewModel.visitorData.photoUrl.isNotNullOrBlank())
            binding!!.fabPhoto.setOnClickListener(onPhotoClick)
        }
    }

    // click listeners
    private val onAttendanceClick = AttendanceClickListener()
    /**
     * Listeners are created once per fragment instance and reused across view recreations.
     */
    private val onCallClick = VisitorProfileClickListener(0, this)
    private val onVerificationClick = VisitorProfileClickListener(3, this)
    private val onPhotoClick = VisitorProfileClickListener(2, this)
    internal val onLocationClick = VisitorProfileClickListener(1, this)


    /**
     * Runs when Delete is confirmed; the server delete runs in lifecycleScope, so it is cancelled
     * if the fragment is destroyed.
     */
    private inner class DeleteConfirmListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int)
        {
            lifecycleScope.launch {
                val result = ApiCall.call("Please check your internet connection and try again.") {
                    ApiCall.service().deleteMember(args.collectionId, viewModel.visitorData.memberId)
                }
                when (result)
                {
                    is ResourceSuccess -> {
                        // Checked after the suspending call because the fragment may have left its
                        // activity meanwhile, and findNavController would then throw.
                        if (isAdded) {
                            // Refreshes the member count for this collection and selected date
                            // before leaving; its result is not inspected.
                            ApiCall.call("") {
                                CollectionRepository.instance.countMembers(args.collectionId, args.selectedDate)
                            }
                            showToast(viewModel.visitorData.name + " deleted!")
                            findNavController().navigateUp()
                        }
                    }
                    is ApiResultMessage -> {
                        if (isAdded) {
                            showToast(result.message)
                        }
                    }
                    is ApiResultError -> {
                        if (isAdded)
                        {
                            showToast(result.message)
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Submits attendance after checking host and purpose against the loaded config. The button is
     * disabled for the whole coroutine and re-enabled on completion, so taps cannot start a second
     * post while one is running.
     */
    private inner class AttendanceClickListener : View.OnClickListener {
        override fun onClick(view: View?)
        {
            if (viewModel.isLoading()) {
                return
            }

            val configs = vmActivityViewModel.configs.value

            // Without loaded configs nothing is posted and a generic error toast is shown.
            if (configs is ResourceSuccess && configs.data.data.isNotNull()) {

                val jobAttendanceSubmit: Job = lifecycleScope.launch(Dispatchers.Main) {
                    // configs.data.data must be a CollectionConfigData, or this cast throws
                    // ClassCastException inside the coroutine.
                    val configData = configs.data.data as CollectionConfigData
                    binding.buttonAttendance.isEnabled = false

                    // Host and purpose are captured at launch, so later UI changes do not affect
                    // this submission.
                    val hostName: String? = searchedMember?.name
                    val hostID: String? = searchedMember?.memberId
                    val purposeOfVisit: String? = selectedPurpose

                    // Checks run only in ProfileState.Loading; in any other state control goes
                    // straight to the post at the end.
                    if (viewModel.visitorState.value == ProfileState.Loading) {
                        // A null allowClockInWithoutHost counts as off, and a null disableHostSelection
                        // does not count as host selection on.
                        if (true == configData.allowClockInWithoutHost && configData.disableHostSelection == false) {
                            // This branch allows a missing host: purpose is still required when
                            // enabled, then no host asks for confirmation and a chosen host posts
                            // directly.
                            if (configData.purposeOfVisit?.enabled == true
                                && purposeOfVisit.isNullOrBlank()) {
                                showToast("Purpose of visit is required")
                                return@launch
                            }
                            if (null == searchedMember) {

                                // The coroutine ends once the dialog is shown, so the button is
                                // re-enabled before the user answers; ConfirmClickListener
                                // receives the null host name and id together with the purpose.
                                MaterialAlertDialogBuilder(requireContext(), R.style.MaterialAlertDialog_Rounded).setTitle("Clock In without host?")
                                    .setPositiveButton("Okay", ConfirmClickListener(this@VisitorProfileFragment, hostName, hostID, purposeOfVisit))
                                    .setNegativeButton("Cancel", null).show()

                                return@launch
                            } else {
                                postAttendance(hostName, hostID, purposeOfVisit)
                                return@launch
                            }
                        } else {

                            // Example: allowClockInWithoutHost null with disableHostSelection
                            // false lands here, and an unchosen host stops with the host-required
                            // toast. With disableHostSelection null, null == false is false, so no
                            // host is demanded and only purpose is checked.
                            if (configData.disableHostSelection == false && hostName.isNullOrEmpty()) {
                                showToast("Host name is required!")

                                return@launch
                            }
                            if (configData.purposeOfVisit?.enabled == true && purposeOfVisit.isNullOrBlank()) {

                                showToast("Purpose of visit is required")

                                return@launch
                            }
                        }
                    }
                    // The returned Resource is unused here because postAttendance already toasts
                    // errors.
                    postAttendance(hostName, hostID, purposeOfVisit)
                }

                // Runs on normal end, early return and cancellation alike.
                jobAttendanceSubmit.invokeOnCompletion { _ ->
                    if (isAdded) {
                        binding.buttonAttendance.isEnabled = true
                    }
                }
            } else {
                showToast("Unexpected Error. Please try again.")
            }
        }
    }

    /**
     * Reloads this visitor's member data at the current time, then reports and navigates on the
     * main thread. coroutineScope waits for a Main launch made by the callback while the scope is
     * still active.
     */
    private suspend fun AttendanceSubmitCoroutine()
    {
        coroutineScope {
            CollectionRepository.instance.loadMembers(args.collectionId, viewModel.visitorData.memberId, currentTime()) { result: MemberDataV2? ->
                launch(Dispatchers.Main) {
                    if (result.isNull()) {
                        showToast("Error: Failed to get MemberData")
                    } else {
                        // Any state other than ProfileState.Success is reported as a clock-in,
                        // Success as a clock-out.
                        if (viewModel.visitorState.value != ProfileState.Success) {
                            showToast("Clock-in successful!")
                        } else {
                            showToast("Clock-out successful!")
                        }
                        // The fresh member is stored on the activity-scoped view model before
                        // navigating up, so it stays reachable after this fragment is gone.
                        vmActivityViewModel.memberInput.value = result
                        findNavController().navigateUp()
                    }
                }
            }
        }
    }

}
