/*
 * Shows one member's profile for the date held by the activity's view model: name, photos, call
 * and email buttons, a details table, attendance statistics and a clock-in button, plus edit,
 * delete, export and photo-capture actions. ProfileFragment builds its view binding by hand in
 * onCreateView. In onActivityCreated it connects a ProfileViewModel and the shared
 * HomeActivityViewModel to ProfileLiveDataObserver instances, and each observer sends its change
 * to a fragment method chosen by a kind number. Clicks go through the listener classes below,
 * which read and write the fragment's viewModel, binding and navArgs directly. WorkStateObserver
 * follows the WorkManager jobs tagged with the member id. The binding is null after onDestroyView,
 * and most code here dereferences it with !!.
 */
package com.obveren.attendance.fragments.profile

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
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
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.Toast
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.work.WorkInfo
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textview.MaterialTextView
import com.obveren.attendance.MemberDataV2
import com.obveren.attendance.MemberProfileData
import com.obveren.attendance.PostAttendanceData
import com.obveren.attendance.R
import app.attendance.collection.CollectionRepository
import app.attendance.collection.LoginResponse
import app.home.state.HomeActivityViewModel
import app.ui.binding.ProfileContentTableBinding
import app.ui.binding.ProfileFragmentBinding
import app.profile.ViewAttendanceClickListener as AttendancePhotoClickListener
import app.profile.DeletePhotoClickListener
import app.profile.MemberDataLoadCoroutine
import app.profile.ProfileImageUploadCoroutine
import app.log.AppLog
import androidx.appcompat.app.AppCompatActivity
import app.profile.ProfileFragmentArgs
import app.profile.ViewPhotoClickListener as ProfilePhotoClickListener
import app.profile.ProfileState
import app.profile.ProfileViewModel
import app.network.ApiResult
import com.obveren.attendance.utils.DelegatingFactory
import app.network.Resource
import app.network.ApiCall.service as apiService
import com.obveren.attendance.utils.isNotNull
import com.obveren.attendance.utils.isNull
import app.network.ApiCall.call as safeApiCall
import com.obveren.attendance.utils.currentDate
import com.obveren.attendance.utils.currentTime
import com.obveren.attendance.utils.gone
import com.obveren.attendance.utils.goneIf
import com.obveren.attendance.utils.hide
import com.obveren.attendance.utils.isNotNullOrBlank
import com.obveren.attendance.utils.show
import com.obveren.attendance.utils.showColoredToast
import com.obveren.attendance.utils.showIf
import com.obveren.attendance.utils.showToast
import com.obveren.attendance.utils.toApiDate
import com.obveren.attendance.utils.toFloatOr
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import retrofit2.HttpException

/**
 * The lifecycle order matters here: onCreate enables the menu, onCreateView fills binding, and
 * onActivityCreated needs that binding to attach listeners and observers. Code that touches
 * binding must therefore run between onCreateView and onDestroyView.
 */
class ProfileFragment : Fragment() {
    internal val navArgs by navArgs<ProfileFragmentArgs>()
    /**
     * Button text used when the state is AttendanceMarked; absentLabel below is used for
     * AttendanceNone.
     */
    private val presentLabel = "Present"

    internal lateinit var viewModel: ProfileViewModel

    internal lateinit var vmActivityViewModel: HomeActivityViewModel

    /**
     * Nullable so that onDestroyView can release the view tree. Observers are registered with
     * viewLifecycleOwner, so they stop before it is cleared.
     */
    internal var binding: ProfileFragmentBinding? = null
    private val absentLabel = "Absent"

    // A login in mode "r" may not edit photos or delete members
    private val isReadOnlyUser: Boolean by lazy {
        // Lazy, so it is read from preferences at most once per fragment instance, and only on
        // first use after the fragment is attached (requireContext throws otherwise). A mode that
        // changes later is not seen by this instance.
        val context = requireContext()
        val preferences = context.getSharedPreferences(
            context.getString(R.string.pref_key_login),
            Context.MODE_PRIVATE
        )
        // Only the mode field decides the result; the other three values fill the LoginResponse
        // constructor. A missing mode becomes "" and counts as not read-only.
        LoginResponse(
            preferences.getString(context.getString(R.string.pref_key_login_id), "") ?: "",
            preferences.getString(context.getString(R.string.pref_key_login_token), "") ?: "",
            preferences.getString(context.getString(R.string.pref_key_login_type), ""),
            preferences.getString(context.getString(R.string.pref_key_login_mode), "") ?: ""
        ).mode == "r"
    }
    /**
     * Trailing slashes are stripped, and photo paths are appended with no separator added. So a
     * base of "x/" with a path "/p.jpg" gives "x/p.jpg". A missing preference leaves an empty
     * base, and the bare path is loaded.
     */
    internal val imageBaseUrl: String by lazy {
        requireContext().getSharedPreferences("com.obveren.attendance.SHARED_PREF_URL_KEY", Context.MODE_PRIVATE)
            .getString("com.obveren.attendance.SHARED_PREF_URL", "").orEmpty().trimEnd('/')
    }

    /**
     * One shared ProfileActionClickListener class serves three buttons. Its kind picks the action:
     * 0 dials, 1 opens an email chooser, 2 takes a photo.
     */
    private val emailClickListener = ProfileActionClickListener(1, this)
    private val callClickListener = ProfileActionClickListener(0, this)
    private val photoClickListener = ProfileActionClickListener(2, this)
    private val attendanceClickListener = AttendanceClickListener(this)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        vmActivityViewModel = ViewModelProvider(requireActivity()).get(HomeActivityViewModel::class.java)
        // The member argument is used unless it equals "nill"; in that case studentData is passed
        // instead. The factory runs only when no ProfileViewModel exists yet for this fragment, so
        // the arguments are read just once per view model.
        val factory = DelegatingFactory {
            ProfileViewModel(requireActivity().application, navArgs.member.takeUnless { it == "nill" } ?: navArgs.studentData, true)
        }
        viewModel = ViewModelProvider(this, factory).get(ProfileViewModel::class.java)
        vmActivityViewModel.setTitle("Profile")
        // Safe to use binding!! here because onActivityCreated runs after onCreateView.
        binding!!.buttonAttendance.setOnClickListener(attendanceClickListener)
        // This observes every WorkManager job tagged with this member's id. WorkStateObserver
        // starts with sawRunning false, so a job that had already finished before this observer
        // attached does not trigger a reload or error toast.
        viewModel.mWorkManager.getWorkInfosByTagLiveData(viewModel.memberData.memberId).observe(
            viewLifecycleOwner,
            WorkStateObserver(
                this,
                false
            )
        )
        // The kind number picks the handler in ProfileLiveDataObserver: 0 attendance state, 2 profile
        // stats, 3 selected date, 1 configs, 4 edited member.
        viewModel.loadStateLive.observe(viewLifecycleOwner, ProfileLiveDataObserver(2, this))
        viewModel.profileState.observe(viewLifecycleOwner, ProfileLiveDataObserver(0, this))
        vmActivityViewModel.date.observe(
            viewLifecycleOwner,
            ProfileLiveDataObserver(3, this)
        )
        vmActivityViewModel.configs.observe(
            viewLifecycleOwner,
            ProfileLiveDataObserver(1, this)
        )
        vmActivityViewModel.member.observe(viewLifecycleOwner, ProfileLiveDataObserver(4, this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // -1 is Activity.RESULT_OK, and 99 is the request code used by dispatchTakePicture. The
        // captured image is at viewModel.currentPhotoPath, and the upload is enqueued on the main
        // thread, which its toast needs.
        if (requestCode == 99 && resultCode == -1) {
            lifecycleScope.launch { ProfileImageUploadCoroutine(this@ProfileFragment).invokeSuspend() }
        } else if (requestCode == 500 && resultCode == -1) {
            lifecycleScope.launch { }
        }
    }

    /**
     * createTempFile adds a unique part after the prefix, so two captures in the same second still
     * get distinct files. The absolute path is saved on the view model so the result handler can
     * find the image after the camera returns.
     */
    private fun createImageFile(): File {
        return File.createTempFile(
            "JPEG_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())}_",
            ".jpg",
            requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        ).also {
            viewModel.currentPhotoPath = it.absolutePath
        }
    }

    internal fun dispatchTakePicture() {
        // Cleared first, so a failed file creation or a missing camera app leaves no stale path
        // from an earlier capture.
        viewModel.currentPhotoPath = null
        Intent("android.media.action.IMAGE_CAPTURE").apply {
            // If no activity handles the capture intent, nothing happens and the user gets no
            // message.
            if (resolveActivity(requireActivity().packageManager) != null) {
                val photoFile = try {
                    createImageFile()
                } catch (ex: IOException) {
                    null
                }
                // When createImageFile throws IOException, photoFile is null and the camera is not
                // started. The content URI comes from FileProvider, so the authority string must
                // match a provider declared for this app.
                photoFile?.also { file ->
                    putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(
                            requireActivity(),
                            "com.obveren.attendance.fileprovider",
                            file
                        )
                    )
                    // Request code 99 is the value onActivityResult checks for.
                    startActivityForResult(this, 99)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    /**
     * Called by ProfileLiveDataObserver kind 0 whenever profileState changes. It redraws the
     * attendance photo card, the delete-photo button and the clock-in button, then asks the view
     * model to reload profile data.
     */
    internal fun updateAttendanceState(state: ProfileState?) {
        val configResource = vmActivityViewModel.configs.value
        // Nothing is drawn until the configurations have loaded with data; loadProfileData still
        // runs in every case.
        if (configResource is Resource.ResourceSuccess && configResource.data.data.isNotNull()) {
            // The photo card shows only when an attendance URL exists and the activity's date
            // equals currentDate(). For example, viewing any earlier date hides the card even if a
            // URL is set.
            val showAttendancePhoto = viewModel.memberData.attendanceUrl.isNotNullOrBlank() &&
                vmActivityViewModel.date.value == currentDate() &&
                viewModel.memberData.attendanceUrl.isNotNull()
            binding!!.cardAttendancePhoto.showIf(showAttendancePhoto)
            if (showAttendancePhoto) {
                Glide.with(requireContext())
                    .load("$imageBaseUrl${viewModel.memberData.attendanceUrl}")
                    .into(binding!!.imageAttendancePhoto)
                binding!!.imageAttendancePhoto.setOnClickListener(AttendancePhotoClickListener(this))
            } else {
                binding!!.imageAttendancePhoto.setOnClickListener(null)
            }
            val deleteIcon: Int
            val deleteMessage: String
            // With both a profile photo and a visible attendance photo, the button offers to
            // replace the profile photo (back-arrow icon). Otherwise it offers deletion. The
            // message chosen here is passed to DeletePhotoClickListener.
            if (viewModel.memberData.photoUrl.isNotNullOrBlank() && showAttendancePhoto) {
                deleteIcon = R.drawable.ic_rounded_arrow_back
                deleteMessage = "Replace profile photo with attendance photo?"
            } else {
                deleteIcon = R.drawable.ic_delete_photo
                deleteMessage = "Delete profile photo?"
            }
            binding!!.buttonDeletePhoto.setImageDrawable(
                ContextCompat.getDrawable(requireContext(), deleteIcon)
            )
            // Hidden when there is no profile photo or the login is read-only, but the click
            // listener below is attached in every case.
            binding!!.buttonDeletePhoto.showIf(viewModel.memberData.photoUrl.isNotNullOrBlank() && !isReadOnlyUser)
            binding!!.buttonDeletePhoto.setOnClickListener(DeletePhotoClickListener(this, deleteMessage))
            // A false or missing enableClockInOutButton takes the else branch. A null state changes
            // nothing.
            if (configResource.data.data?.enableClockInOutButton == true) {
                when (state) {
                    is ProfileState.AttendanceMarked -> {
                        binding!!.buttonAttendance.iconTint = ColorStateList.valueOf(Color.GREEN)
                        binding!!.buttonAttendance.text = presentLabel
                        binding!!.buttonAttendance.show()
                    }
                    is ProfileState.AttendanceNone -> {
                        binding!!.buttonAttendance.iconTint = ColorStateList.valueOf(Color.RED)
                        binding!!.buttonAttendance.text = absentLabel
                        binding!!.buttonAttendance.show()
                    }
                    is ProfileState.AttendanceLate -> binding!!.buttonAttendance.gone()
                    else -> Unit
                }
            } else {
                binding!!.buttonAttendance.gone()
            }
        }
        viewModel.loadProfileData()
    }

    /**
     * Called after configs succeed (observer kind 1) and after an edited member arrives (kind 4).
     * It fills the header, the contact buttons, the details table and the profile image from
     * viewModel.memberData.
     */
    internal fun bindMemberProfile() {
        // Runs only once the configurations have loaded; errors from that resource are reported by
        // ProfileLiveDataObserver kind 1.
        if (vmActivityViewModel.configs.value is Resource.ResourceSuccess) {
            binding!!.textProfileName.text = viewModel.memberData.name
            // Read-only logins lose the camera button; the listener is still set on it below.
            binding!!.fabPhoto.goneIf(isReadOnlyUser)
            val memberData = viewModel.memberData
            // A blank or null mobile number hides the call button, so ProfileActionClickListener
            // kind 0 runs only when a number is present. Email follows the same rule.
            binding!!.fabCall.goneIf(memberData.mobile.isNullOrBlank())
            binding!!.fabCall.setOnClickListener(callClickListener)
            binding!!.fabEmail.goneIf(memberData.email.isNullOrBlank())
            binding!!.fabEmail.setOnClickListener(emailClickListener)
            showMemberDetails(memberData)
            // Only a non-blank photo path gets a click handler for full view. With no photo, the
            // placeholder is set, but a click listener set by an earlier call stays attached.
            if (viewModel.memberData.photoUrl.isNotNullOrBlank()) {
                binding!!.cardStudentProfile.setOnClickListener(ProfilePhotoClickListener(this))
                Glide.with(requireContext())
                    .load("$imageBaseUrl${viewModel.memberData.photoUrl}")
                    .into(binding!!.imageStudentProfile)
            } else {
                binding!!.imageStudentProfile.setImageResource(R.drawable.ic_user)
            }
            binding!!.fabPhoto.setOnClickListener(photoClickListener)
        }
    }

    /**
     * Rebuilds the details table from scratch. It always adds a Date row taken from
     * navArgs.selectedDate, not from the activity's current date.
     */
    internal fun showMemberDetails(v: MemberDataV2) {
        // This clears every row, including the class count, attendance count and percentage rows
        // that ProfileLiveDataObserver kind 2 appends. So a later call here removes those
        // statistics until that observer fires again.
        binding!!.tableProfile.removeAllViews()
        var tableBinding = ProfileContentTableBinding.inflate(layoutInflater).also {
            it.textKey.text = "Date"
            it.textValue.text = navArgs.selectedDate
            it.textValue.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorText
                )
            )
        }
        binding!!.tableProfile.addView(tableBinding.root)
        // A null localId returns after the Date row, so no ID row is added.
        val str: String = v.localId ?: return
        tableBinding = ProfileContentTableBinding.inflate(layoutInflater).also {
            it.textKey.text = "ID"
            it.textValue.text = str
            it.textValue.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorText
                )
            )
        }
        binding!!.tableProfile.addView(tableBinding.root)
        val attendance = v.attendance
    }

    /**
     * Runs again whenever ProfileLiveDataObserver kind 3 invalidates the menu after a date change,
     * so the visibility rules below are reapplied each time.
     */
    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.profile_menu, menu)
        menu.findItem(R.id.menu_profile_delete).isVisible = !isReadOnlyUser
        // The !! requires profile_menu to contain the edit and export items. Export is hidden in
        // every case, so its handler in onOptionsItemSelected runs only if something else makes
        // the item visible.
        val editItem = menu.findItem(R.id.menu_profile_edit)!!
        editItem.isVisible = true
        val item = menu.findItem(R.id.menu_profile_exportCSV)!!
        item.hide()
    }

    /**
     * Builds ProfileFragmentBinding by hand: each required view is looked up by id, and a missing
     * id throws an exception naming it.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val inflate = inflater.inflate(R.layout.profile_fragment, container, false)
        // Each lookup throws NullPointerException with the resource name, so a layout missing any
        // of these ids fails right away at inflation rather than later at first use.
        val findViewById = inflate.findViewById<Barrier>(R.id.barrier2)
            ?: throw NullPointerException("Missing required view with ID: ${inflate.resources.getResourceName(R.id.barrier2)}")
        val findViewById2 = inflate.findViewById<Barrier>(R.id.barrier5)
            ?: throw NullPointerException("Missing required view with ID: ${inflate.resources.getResourceName(R.id.barrier5)}")
        val findViewById3 = inflate.findViewById<MaterialButton>(R.id.buttonAttendance)
            ?: throw NullPointerException("Missing required view with ID: ${inflate.resources.getResourceName(R.id.buttonAttendance)}")
        val findViewById4 = inflate.findViewById<ImageButton>(R.id.buttonDeletePhoto)
            ?: throw NullPointerException("Missing required view with ID: ${inflate.resources.getResourceName(R.id.buttonDeletePhoto)}")
        val findViewById5 = inflate.findViewById<MaterialCardView>(R.id.cardAttendancePhoto)
            ?: throw NullPointerException("Missing required view with ID: ${inflate.resources.getResourceName(R.id.cardAttendancePhoto)}")
        val findViewById6 = inflate.findViewById<MaterialCardView>(R.id.cardStudentProfile)
            ?: throw NullPointerException("Missing required view with ID: ${inflate.resources.getResourceName(R.id.cardStudentProfile)}")
        val findViewById7 = inflate.findViewById<FloatingActionButton>(R.id.fabCall)
            ?: throw NullPointerException("Missing required view with ID: ${inflate.resources.getResourceName(R.id.fabCall)}")
        val findViewById8 = inflate.findViewById<FloatingActionButton>(R.id.fabDeletePhoto)
            ?: throw NullPointerException("Missing required view with ID: ${inflate.resources.getResourceName(R.id.fabDeletePhoto)}")
        val findViewById9 = inflate.findViewById<FloatingActionButton>(R.id.fabEmail)
            ?: throw NullPointerException("Missing required view with ID: ${inflate.resources.getResourceName(R.id.fabEmail)}")
        val findViewById10 = inflate.findViewById<FloatingActionButton>(R.id.fabPhoto)
            ?: throw NullPointerException("Missing required view with ID: ${inflate.resources.getResourceName(R.id.fabPhoto)}")
        val findViewById11 = inflate.findViewById<ImageView>(R.id.imageAttendancePhoto)
            ?: throw NullPointerException("Missing required view with ID: ${inflate.resources.getResourceName(R.id.imageAttendancePhoto)}")
        val findViewById12 = inflate.findViewById<ImageView>(R.id.imageStudentProfile)
            ?: throw NullPointerException("Missing required view with ID: ${inflate.resources.getResourceName(R.id.imageStudentProfile)}")
        val findViewById13 = inflate.findViewById<ProgressBar>(R.id.progressBarAttendancePhoto)
            ?: throw NullPointerException("Missing required view with ID: ${inflate.resources.getResourceName(R.id.progressBarAttendancePhoto)}")
        val findViewById14 = inflate.findViewById<ProgressBar>(R.id.progressbar)
            ?: throw NullPointerException("Missing required view with ID: ${inflate.resources.getResourceName(R.id.progressbar)}")
        val findViewById15 = inflate.findViewById<LinearLayout>(R.id.tableProfile)
            ?: throw NullPointerException("Missing required view with ID: ${inflate.resources.getResourceName(R.id.tableProfile)}")
        val findViewById16 = inflate.findViewById<ScrollView>(R.id.tableProfileParent)
            ?: throw NullPointerException("Missing required view with ID: ${inflate.resources.getResourceName(R.id.tableProfileParent)}")
        val findViewById17 = inflate.findViewById<MaterialTextView>(R.id.textProfileName)
            ?: throw NullPointerException("Missing required view with ID: ${inflate.resources.getResourceName(R.id.textProfileName)}")
        val findViewById18 = inflate.findViewById<Guideline>(R.id.v1Guideline)
            ?: throw NullPointerException("Missing required view with ID: ${inflate.resources.getResourceName(R.id.v1Guideline)}")
        val findViewById19 = inflate.findViewById<Guideline>(R.id.v3Guideline)
            ?: throw NullPointerException("Missing required view with ID: ${inflate.resources.getResourceName(R.id.v3Guideline)}")
        val findViewById20 = inflate.findViewById<Guideline>(R.id.vcGuideLine)
            ?: throw NullPointerException("Missing required view with ID: ${inflate.resources.getResourceName(R.id.vcGuideLine)}")
        // The arguments are positional and follow the alphabetical order of the view ids, from
        // barrier2 to vcGuideLine. A view added to the binding must go in the matching constructor
        // slot. The root view must be a ConstraintLayout, or the cast fails.
        binding = ProfileFragmentBinding(
            inflate as ConstraintLayout,
            findViewById,
            findViewById2,
            findViewById3,
            findViewById4,
            findViewById5,
            findViewById6,
            findViewById7,
            findViewById8,
            findViewById9,
            findViewById10,
            findViewById11,
            findViewById12,
            findViewById13,
            findViewById14,
            findViewById15,
            findViewById16,
            findViewById17,
            findViewById18,
            findViewById19,
            findViewById20
        )
        return binding!!.root
    }

    /**
     * After this, code that uses binding!! throws. The attendance button's completion handler and
     * reloadMember use ?. or let so they can run safely after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Returns true for the four menu ids handled here and false for any other item, so the item
     * can be handled elsewhere.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_date_pick -> findNavController().navigate(
                R.id.action_profileFragment_to_datePickerFragment,
                Bundle().apply {
                    // The !! throws if the activity's date LiveData has no value yet when the date
                    // picker is opened. The same holds for the edit action.
                    putString(
                        "selectedDate",
                        vmActivityViewModel.date.value!!
                    )
                }
            )
            R.id.menu_profile_delete -> {
                MaterialAlertDialogBuilder(requireContext(), R.style.MaterialAlertDialog_Rounded).apply {
                    setMessage("Delete ${viewModel.memberData.name}?")
                    // setCancelable(false) means the dialog closes only through Delete or Cancel.
                    // Only Delete starts the network call.
                    setPositiveButton("Delete", DeleteConfirmListener(this@ProfileFragment))
                    setCancelable(false)
                    setNegativeButton("Cancel", null)
                    create().show()
                }
            }
            R.id.menu_profile_edit -> findNavController().navigate(
                R.id.action_profileFragment_to_dialogMember,
                Bundle().apply {
                    putString("collectionId", navArgs.collectionId)
                    putString(
                        "selectedDate",
                        vmActivityViewModel.date.value!!
                    )
                    putInt("type", 111)
                    putString("memberId", viewModel.memberData.memberId)
                    // The member is passed as a JSON string, so the receiving screen must decode
                    // it with a compatible MemberDataV2 serializer.
                    putString("member", Json.encodeToString(viewModel.memberData))
                }
            )
            // Always sends an xlsx flag of false and zero member and collection counts, and uses a
            // filename of "Export-" followed by the collection name.
            R.id.menu_profile_exportCSV -> findNavController().navigate(
                R.id.action_profileFragment_to_dialogDownload,
                Bundle().apply {
                    putString("collectionId", navArgs.collectionId)
                    putString("filename", "Export-${navArgs.collectionName}")
                    putBoolean("isVehicle", false)
                    putBoolean("exportXlsx", false)
                    putString("memberId", viewModel.memberData.memberId)
                    putInt("membersCount", 0)
                    putInt("collectionsCount", 0)
                }
            )
            else -> return false
        }
        return true
    }

    /**
     * Request code 1 is the one ProfileActionClickListener kind 2 uses when asking for the storage
     * and camera permissions.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == 1) {
            var requestGranted = true
            // A result of 0 is PackageManager.PERMISSION_GRANTED, and the loop stops at the first
            // denial. If grantResults is empty, requestGranted stays true and the camera is still
            // launched.
            for (requestResult: Int in grantResults) {
                if (requestResult != 0) {
                    requestGranted = false
                    break
                }
            }
            if (requestGranted) {
                dispatchTakePicture()
            }
        }
    }

    companion object
}

/**
 * Carries out one of three profile actions, picked by kind when the listener is built. Any kind
 * other than 0, 1 or 2 does nothing on click.
 */
class ProfileActionClickListener(
    private val kind: Int,
    private val target: ProfileFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                try {
                    target.startActivity(Intent("android.intent.action.DIAL").apply {
                        data = Uri.parse("tel:${target.viewModel.memberData.mobile}")
                    })
                } catch (e: Exception) {
                    target.showToast("Error: failed to dial number")
                }
            }
            // The email intent goes through a chooser built from a mailto URI with the stored
            // address. Unlike the dial case, nothing here catches an exception from startActivity.
            1 -> target.startActivity(
                Intent.createChooser(
                    Intent(
                        "android.intent.action.SENDTO",
                        Uri.fromParts(
                            "mailto",
                            target.viewModel.memberData.email,
                            null
                        )
                    ), "Send email..."
                )
            )
            // Both permission checks compare against 0, which is PERMISSION_GRANTED. The camera
            // opens only when both are granted; otherwise both are requested together, and
            // onRequestPermissionsResult takes over.
            2 -> {
                val isWritePermissionGranted =
                    ContextCompat.checkSelfPermission(
                        target.requireActivity(),
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                    ) == 0
                if (isWritePermissionGranted && ContextCompat.checkSelfPermission(
                        target.requireActivity(),
                        "android.permission.CAMERA"
                    ) == 0
                ) {
                    target.dispatchTakePicture()
                } else {
                    // Requested through the fragment, so the result comes back to
                    // ProfileFragment.onRequestPermissionsResult rather than the activity.
                    target.requestPermissions(
                        arrayOf(
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.CAMERA"
                        ), 1
                    )
                }
            }
        }
    }
}

/**
 * Routes each LiveData change to the fragment by kind: 0 attendance state, 1 configs, 2 profile
 * statistics, 3 date, 4 edited member. T is cast without checks, so a kind must be paired with
 * LiveData of the type its branch casts to, or a ClassCastException occurs.
 */
class ProfileLiveDataObserver<T>(private val kind: Int, private val fragment: ProfileFragment) : Observer<T> {
    override fun onChanged(t: T) {
        when (kind) {
            0 -> {
                fragment.updateAttendanceState(t as ProfileState?)
            }
            1 -> {
                // Config errors only show a toast; a success binds the profile, and any other
                // resource, such as a loading state, does nothing.
                when (val resource = t as Resource<*>?) {
                    is Resource.ResourceSuccess<*> -> fragment.bindMemberProfile()
                    is Resource.ResourceError.ApiResultMessage -> fragment.showToast(resource.message)
                    is Resource.ResourceError.ApiResultError -> fragment.showToast(resource.message)
                    else -> Unit
                }
            }
            2 -> {
                if (t != null) {
                    val resource = t as Resource<*>
                    if (resource is Resource.ResourceSuccess<*>) {
                        val memberProfileData = (resource.data as ApiResult<*>).data as MemberProfileData?
                        val classCount: Float = memberProfileData?.attendance?.classCount.toFloatOr { 0 }
                        val attendanceCount: Float = memberProfileData?.attendance?.attendanceCount.toFloatOr { 0 }
                        // The percentage is attendanceCount divided by classCount, times 100, then
                        // rounded. For example, 6 of 8 gives 75, and 2 of 3 gives 66.67, which
                        // rounds to 67. A class count of 0 gives 0% instead of dividing by zero.
                        val percentage: Int = (
                            if (classCount != 0.0f)
                            attendanceCount / classCount * 100.0f else 0.0f
                        ).roundToInt()

                        // The three rows are appended after whatever showMemberDetails already
                        // placed. They are not cleared here, so each success adds another set
                        // until showMemberDetails clears the table.
                        if (memberProfileData != null) {
                            ProfileContentTableBinding.inflate(fragment.layoutInflater).also {
                                it.textKey.text = "Class count"
                                // Counts are shown as whole numbers by truncating the float, so
                                // 7.9 would appear as 7.
                                it.textValue.text = classCount.toInt().toString()
                                it.textValue.setTextColor(
                                    ContextCompat.getColor(
                                        fragment.requireContext(),
                                        R.color.colorText
                                    )
                                )
                            }.also {
                                fragment.binding!!.tableProfile.addView(it.root)
                            }
                            ProfileContentTableBinding.inflate(fragment.layoutInflater).also {
                                it.textKey.text = "Attendance count"
                                it.textValue.text = attendanceCount.toInt().toString()
                                it.textValue.setTextColor(
                                    ContextCompat.getColor(
                                        fragment.requireContext(),
                                        R.color.colorText
                                    )
                                )
                            }.also {
                                fragment.binding!!.tableProfile.addView(it.root)
                            }
                            ProfileContentTableBinding.inflate(fragment.layoutInflater).also {
                                it.textKey.text = "Percentage"
                                it.textValue.text = "$percentage%"
                                it.textValue.setTextColor(
                                    ContextCompat.getColor(
                                        fragment.requireContext(),
                                        R.color.colorText
                                    )
                                )
                            }.also {
                                fragment.binding!!.tableProfile.addView(it.root)
                            }
                        }
                    }
                }
            }
            3 -> {
                if (t != null) {
                    // Rebuilds the options menu so onCreateOptionsMenu reapplies its visibility
                    // rules for the new date.
                    fragment.activity?.invalidateOptionsMenu()
                }
            }
            4 -> {
                if (t != null) {
                    val member = t as MemberDataV2
                    // The edited member replaces the view model's copy before rebinding, so
                    // bindMemberProfile and showMemberDetails read the new values.
                    fragment.viewModel.memberData = member
                    fragment.bindMemberProfile()
                    // postValue delivers the new state later on the main thread, and
                    // updateAttendanceState then runs through observer kind 0.
                    fragment.viewModel.profileStateData.postValue(fragment.viewModel.computeProfileState(member))
                    // memberInput is cleared once this member has been handled.
                    fragment.vmActivityViewModel.memberInput.value = null
                }
            }
        }
    }
}

/**
 * Reacts to the state of the first WorkInfo in the tagged list; other entries are ignored.
 * sawRunning becomes true once RUNNING is seen, and success or failure is acted on only after
 * that.
 */
class WorkStateObserver(val fragment: ProfileFragment, private var sawRunning: Boolean) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        val list = t as List<*>?
        if (list.isNullOrEmpty()) return
        // An empty or null list returns early, so the progress bar keeps its current visibility.
        val state = (list.first() as WorkInfo).state
        // isFinished is true for SUCCEEDED, FAILED and CANCELLED, so those states hide the
        // progress bar. Other states leave it as set by the branches below.
        fragment.binding!!.progressbar.goneIf(state.isFinished)
        // WorkInfo.State ordinals are 0 ENQUEUED, 1 RUNNING, 2 SUCCEEDED, 3 FAILED, 4 BLOCKED, 5
        // CANCELLED. Only 1, 2 and 3 have branches, so the other states change nothing beyond the
        // progress bar line above.
        when (state.ordinal) {
            1 -> {
                fragment.binding!!.progressbar.show()
                fragment.vmActivityViewModel.hasDate = false
                fragment.activity
                    ?.let { (it as AppCompatActivity).supportActionBar }
                    ?.setDisplayHomeAsUpEnabled(false)
                fragment.binding!!.imageStudentProfile.setImageDrawable(null)
                // While a job runs, the Up button is off, hasDate is false and the profile image
                // is blanked. The SUCCEEDED and FAILED branches turn the Up button and hasDate
                // back on.
                sawRunning = true
            }
            2 -> {
                fragment.vmActivityViewModel.hasDate = true
                fragment.activity
                    ?.let { (it as AppCompatActivity).supportActionBar }
                    ?.setDisplayHomeAsUpEnabled(true)
                // The reload happens only if this observer saw the job running. A success reported
                // on first subscription, for example after rotation, does not reload again.
                if (sawRunning) {
                    fragment.lifecycleScope.launch { MemberDataLoadCoroutine(this@WorkStateObserver).invokeSuspend() }
                }
            }
            3 -> {
                fragment.vmActivityViewModel.hasDate = true
                fragment.activity
                    ?.let { (it as AppCompatActivity).supportActionBar }
                    ?.setDisplayHomeAsUpEnabled(true)
                // The failure message comes from the job's output under the key "ERROR". If the
                // key is absent, no toast is shown.
                if (sawRunning) {
                    val error = (list.first() as WorkInfo)
                        .outputData
                        .getString("ERROR")
                    error
                        ?.let { fragment.showColoredToast(it, Color.RED, Toast.LENGTH_SHORT) }
                }
            }
        }
    }
}

/**
 * Records attendance for the member on navArgs.selectedDate at the current time. The button is
 * disabled for the whole request.
 */
class AttendanceClickListener(val fragment: ProfileFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.lifecycleScope.launch {
            fragment.binding!!.buttonAttendance.isEnabled = false
            // The string passed in is the message used for a connectivity failure, so it reaches
            // the toast below through the error resource.
            safeApiCall("Please check your internet connection and try again.") {
                apiService().postMemberAttendance(
                    fragment.navArgs.collectionId,
                    fragment.viewModel.memberData.memberId,
                    PostAttendanceData(fragment.navArgs.selectedDate.toApiDate(), currentTime())
                )
            }
            .apply {
                // On success the repository refreshes this member for the same collection and date
                // and hands the result to reloadMember. The two error types only show their
                // message.
                if (this is Resource.ResourceSuccess) {
                    CollectionRepository
                        .instance
                        .updateMember(
                            fragment.navArgs.collectionId,
                            fragment.viewModel.memberData.memberId,
                            fragment.navArgs.selectedDate.toApiDate()
                        ) { member ->
                            reloadMember(member)
                        }
                } else if (this is Resource.ResourceError.ApiResultMessage) {
                    fragment.showToast(message)
                } else if (this is Resource.ResourceError.ApiResultError) {
                    fragment.showToast(message)
                }
            }
        }
        .apply {
            // Runs on success, error or cancellation, so the button is re-enabled in every case
            // while its view still exists.
            invokeOnCompletion { fragment.binding?.buttonAttendance?.isEnabled = true }
        }
    }

    /**
     * Callback for CollectionRepository.updateMember. A null member shows an error toast and
     * leaves the current data as is; otherwise it replaces memberData and redraws.
     */
    private fun reloadMember(member: MemberDataV2?) {
        if (member.isNull()) {
            fragment.showToast("Error: Failed to load member data")
            return
        }
        AppLog.log(member?.attendance?.toString())
        if (member.isNotNull()) {
            fragment.viewModel.memberData = member!!
            // Through profileState, so a view that is gone gets the new state when it is back.
            fragment.viewModel.profileStateData.value = (
                fragment.viewModel.computeProfileState(fragment.viewModel.memberData)
            )
            // Redraws the table only while the view exists. showMemberDetails clears the
            // statistics rows that observer kind 2 added.
            fragment.binding?.let { fragment.showMemberDetails(member) }
        }
    }
}

/**
 * Runs when Delete is pressed in the confirmation dialog. It deletes the member on the server,
 * refreshes the collection's member count, then leaves this screen.
 */
class DeleteConfirmListener(private val fragment: ProfileFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        fragment.lifecycleScope.launch {
            // A response with a status outside 200..299 throws HttpException inside the block, so
            // only a 2xx status counts as success.
            val result = safeApiCall("Please check your internet connection and try again.") {
                apiService().deleteMember(fragment.navArgs.collectionId, fragment.viewModel.memberData.memberId)
                    .also { if (!it.isSuccessful) throw HttpException(it) }
            }
            // Each error path returns without navigating. Toasts are shown only while the fragment
            // is still added, because the request may finish after the user has left.
            if (result !is Resource.ResourceSuccess) {
                if (result is Resource.ResourceError.ApiResultMessage) {
                    if (fragment.isAdded) {
                        fragment.showToast(result.message)
                    }
                    return@launch
                }
                if (result is Resource.ResourceError.ApiResultError && fragment.isAdded) {
                    fragment.showToast(result.message)
                }
                return@launch
            }
            // Checked again because the fragment may have been detached while the delete request
            // was in flight. The later steps need its context and NavController.
            if (!fragment.isAdded) return@launch
            // The result is ignored, so the success toast and navigation happen whatever the count
            // refresh returns.
            safeApiCall("") {
                CollectionRepository.instance.countMembers(
                    fragment.navArgs.collectionId,
                    fragment.navArgs.selectedDate.toApiDate()
                )
            }
            fragment.showToast("${fragment.viewModel.memberData.name} deleted!")
            // Goes back to the previous screen, since this profile no longer exists.
            fragment.findNavController().navigateUp()
        }
    }
}
