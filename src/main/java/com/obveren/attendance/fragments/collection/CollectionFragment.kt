/*
 * Shows the user's collections in a list and turns list and menu actions into navigation, dialogs,
 * a background CSV upload or a logout. onActivityCreated gets the activity-scoped
 * HomeActivityViewModel and this fragment's CollectionViewModel, starts a loading animation and
 * observes the collections LiveData. Each non-null result stops the animation, ends
 * pull-to-refresh, submits the sorted list, toggles the empty-list message and invalidates the
 * options menu. onPrepareOptionsMenu then reads that message's visibility to choose which menu
 * items to show, so the menu follows the last loaded result. The viewer flag, read from stored
 * login preferences, hides editing actions in both the long-press popup and the options menu.
 */
package com.obveren.attendance.fragments.collection

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimatedVectorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.workDataOf
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.obveren.attendance.R
import com.obveren.attendance.activities.login.LogInActivity
import com.obveren.attendance.worker.CSVUploadWorker
import app.attendance.collection.CollectionData
import app.attendance.collection.CollectionRepository
import app.attendance.collection.LoginResponse
import app.attendance.collection.databinding.CollectionFragmentBinding
import app.home.state.HomeActivityViewModel
import app.collection.ui.CollectionAdapter
import app.collection.ui.CollectionFragmentDirections
import app.collection.ui.CollectionViewModel
import com.obveren.attendance.utils.DelegatingFactory
import app.network.Resource2
import com.obveren.attendance.utils.dismissPopups
import com.obveren.attendance.utils.currentDate as getCurrentDate
import com.obveren.attendance.utils.gone
import com.obveren.attendance.utils.show
import com.obveren.attendance.utils.showSnackbar as showSnack
import com.obveren.attendance.utils.startActivity
import com.obveren.attendance.utils.show as visible
import com.obveren.attendance.utils.visibleIf
import app.log.AppLog

class CollectionFragment : Fragment() {

    private lateinit var viewModel: CollectionViewModel
    private lateinit var vmActivityViewModel: HomeActivityViewModel
    /**
     * Set in onCreateView and cleared in onDestroyView so the fragment keeps no views after they
     * are destroyed; every use dereferences it with !!, so it may only be touched while the view
     * exists.
     */
    private var binding: CollectionFragmentBinding? = null
    private val analytics: FirebaseAnalytics by lazy { Firebase.analytics }

    // A login in mode "r" is a read-only viewer.
    private val isViewer: Boolean by lazy {
        // Lazy, so preferences are read once per fragment instance; later login changes are not
        // seen until a new instance is created, and the first access must come after the fragment
        // is attached.
        val context = requireContext()
        val preference = context.getSharedPreferences(
            context.getString(R.string.pref_key_login),
            Context.MODE_PRIVATE
        )
        // Only mode is used from this object; a missing key falls back to the empty string, which
        // is not "r", so the user is then treated as able to edit.
        val login = LoginResponse(
            preference.getString(context.getString(R.string.pref_key_login_id), "") ?: "",
            preference.getString(context.getString(R.string.pref_key_login_token), "") ?: "",
            preference.getString(context.getString(R.string.pref_key_login_type), ""),
            preference.getString(context.getString(R.string.pref_key_login_mode), "") ?: ""
        )
        login.mode == "r"
    }

    private lateinit var recyclerAdapter: CollectionAdapter
    /**
     * Shared by every row of the adapter; both callbacks receive the bound CollectionData.
     */
    private val itemListener = object : CollectionAdapter.CollectionItemListener {
        override fun onItemClick(position: Int, data: CollectionData) {
            // Precondition: the row's id and name must be non-null, because the !! casts throw
            // otherwise.
            findNavController().navigate(
                CollectionFragmentDirections.actionClassToStudent(
                    data.collectionId!!,
                    data.collectionName!!
                )
            )
        }

        override fun onItemLongClick(view: View, position: Int, data: CollectionData): Boolean {
            // Viewers get no popup, and the long click is reported as not handled.
            if (isViewer) return false
            PopupMenu(requireContext(), view).apply {
                menuInflater.inflate(R.menu.collection_menu, menu)
                // Edit is hidden for a collection named "visitors" in any letter case, e.g.
                // "Visitors" or "VISITORS".
                menu.findItem(R.id.menu_edit).isVisible = "visitors".equals(data.collectionName, true)
                    .not()

                setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.menu_edit -> {
                            findNavController().navigate(
                                CollectionFragmentDirections.editCollection(
                                    data.collectionId!!,
                                    data.collectionName!!
                                )
                            )
                            true
                        }
                        R.id.menu_delete -> {
                            // Delete and copy both open the create-or-import destination and
                            // differ only in the type value passed (999 here, 666 for copy); copy
                            // also passes the id a second time.
                            findNavController().navigate(
                                CollectionFragmentDirections.actionCreateOrImportCollection(
                                    999,
                                    data.collectionId!!,
                                    collectionName = data.collectionName!!
                                )
                            )
                            true
                        }
                        R.id.menu_copy -> {

                            findNavController().navigate(
                                CollectionFragmentDirections.actionCreateOrImportCollection(
                                    666,
                                    data.collectionId!!,
                                    data.collectionId,
                                    data.collectionName!!
                                )
                            )

                            true
                        }
                        else -> false
                    }
                }
                gravity = Gravity.END
                show()
            }
            // Reported as handled once the popup is shown, whichever item is later chosen.
            return true
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding = CollectionFragmentBinding.inflate(inflater, container, false)
        // A new adapter is created with each view, so the list starts empty until the observer
        // submits data again.
        recyclerAdapter = CollectionAdapter(itemListener)
        binding!!.recyclerView.apply {
            adapter = recyclerAdapter
            itemAnimator = DefaultItemAnimator()
        }
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)
        // 68 must match the request code passed to startActivityForResult in the import dialog;
        // other codes and cancelled picks are ignored.
        if (requestCode == 68 && resultCode == Activity.RESULT_OK) {
            val uri: Uri? = resultData?.data
            // A result without a data URI does nothing.
            uri?.let { fileUri ->
                requireActivity().contentResolver.takePersistableUriPermission(
                    fileUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
                // The permission is made persistable first, so the worker can still read the
                // document after this screen is gone.
                val uriString = fileUri.toString()
                AppLog.log("URI $uriString")
                if (uriString.endsWith("csv", true)) {

                    val workManager = WorkManager.getInstance(requireActivity().application)

                    val workData = workDataOf("com.obveren.attendance.KEY_IMAGE_URI" to uriString)

                    val uploadWorkRequest: WorkRequest =
                        OneTimeWorkRequestBuilder<CSVUploadWorker>()
                            .setInputData(workData)
                            .addTag(uriString)
                            .build()

                    // Unique work with REPLACE means a new pick cancels any pending or running
                    // upload of this name and keeps only the newest file; the cast holds because
                    // the builder makes a one-time request.
                    workManager.beginUniqueWork(
                        "com.obveren.attendance.CSV_UPLOAD_WORK_NAME",
                        ExistingWorkPolicy.REPLACE,
                        uploadWorkRequest as OneTimeWorkRequest
                    ).enqueue()
                    showSnack("Uploading csv.")
                } else {
                    showSnack("Please select a csv document.")
                }
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {

        // Create and import are offered only to editors; the viewers entry is always shown.
        menu.findItem(R.id.menu_create_collection).isVisible = isViewer.not()
        menu.findItem(R.id.menu_import_csv).isVisible = isViewer.not()
        menu.findItem(R.id.menu_create_viewers).show()
        val proAppHome = menu.findItem(R.id.menu_pro_app_home)
        // The two items are mutually exclusive: one shows when the empty-list message is visible,
        // the other when it is hidden.
        if (proAppHome != null) {
            proAppHome.visibleIf(binding!!.textMessage.isVisible)
        }
        val exportExcel = menu.findItem(R.id.menu_export_all)
        if (exportExcel != null) {
            exportExcel.visibleIf(!binding!!.textMessage.isVisible)
        }
        // Asks the activity's view model for collection configuration every time the menu is
        // prepared.
        vmActivityViewModel.getCollectionConfig()
        val proApp = menu.findItem(R.id.menu_pro_app_home)
        if (binding!!.textMessage.isVisible) proApp?.show()
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.home_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_create_collection -> {
                val state = viewModel.collections.value
                // True only after a successful load that contains a collection named "visitors" in
                // any case; while loading or after an error it is false.
                val enable = state is Resource2.SuccessState &&
                        state.result.any { it.collectionName.equals("visitors", true) }
                findNavController().navigate(
                    CollectionFragmentDirections.actionCreateOrImportCollection(
                        type = 555,
                        collectionId = "",
                        collectionName = "",
                        visitorEnabled = enable
                    )
                )
            }
            R.id.menu_create_viewers -> {
                findNavController().navigate(
                    R.id.action_collectionFragment_to_viewersEditFragment,
                    Bundle()
                )
            }

            R.id.menu_import_csv -> {
                MaterialAlertDialogBuilder(requireContext(), R.style.MaterialAlertDialog_Rounded)
                    .setTitle("Import CSV").setMessage("CSV Format -\n<ID>,<NAME>,<EMAIL ID>,<MOBILE NO>")
                    .setPositiveButton("Browse") { _, _ ->
                        try {
                            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                            intent.type = "*/*"
                            intent.addCategory(Intent.CATEGORY_OPENABLE)
                            // Request code 68 routes the picked document back to onActivityResult.
                            startActivityForResult(intent, 68)
                        } catch (ex: android.content.ActivityNotFoundException) {
                            // Thrown when no installed app can handle ACTION_OPEN_DOCUMENT.
                            showSnack("Please install a File Manager.")
                        }
                    }.setNegativeButton("Cancel", null).show()
            }

            R.id.menu_website -> {
                startActivity(Intent(Intent.ACTION_VIEW, "https://admin.portal.example".toUri()))
            }

            R.id.menu_log_out -> {
                MaterialAlertDialogBuilder(requireContext(), R.style.MaterialAlertDialog_Rounded)
                    .setTitle("Logout?")
                    .setPositiveButton(
                        "Okay"
                    ) { _, _ ->
                        requireActivity().application.getSharedPreferences(
                            getString(
                                R.string.pref_key_login
                            ), Context.MODE_PRIVATE
                        ).edit {
                            // Preferences are cleared before the login screen starts, so it finds
                            // no stored session.
                            putBoolean(getString(R.string.pref_key_login_state), false)
                            putString(getString(R.string.pref_key_login_id), "")
                            putString(getString(R.string.pref_key_login_token), "")
                            putString(getString(R.string.pref_key_login_mode), "")
                            putString(getString(R.string.pref_key_login_type), "")
                        }
                        dismissPopups()
                        startActivity(LogInActivity::class.java)
                        // Finishing the host activity keeps Back from returning to this screen
                        // after logout.
                        requireActivity().finish()
                    }
                    .setNegativeButton(
                        "Cancel"
                    ) { dialog, _ ->
                        dialog.dismiss()
                    }.show()
            }
            R.id.menu_export_all -> {
                analytics.logEvent("download_excel", bundleOf("clicked" to "1"))
                // collectionsCount is the size of the last successful result, stored by the
                // collections observer.
                findNavController().navigate(
                    CollectionFragmentDirections.downloadFile(
                        "",
                        "MyClass-Excel",
                        isVehicle = false,
                        exportXlsx = true,
                        memberId = null,
                        membersCount = 0,
                        collectionsCount = viewModel.loadCount
                    )
                )
            }
            R.id.menu_pro_app_home -> {
                val browse = Intent(
                    Intent.ACTION_VIEW,
                    "https://play.google.com/store/apps/details?id=com.obveren.attendance.fast".toUri()
                )
                startActivity(browse)
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Every matched item counts as handled; unmatched ids fall through to the superclass.
        return true
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        vmActivityViewModel =
            ViewModelProvider(requireActivity()).get(HomeActivityViewModel::class.java)
        // The shared date is reset to today each time this fragment's view is created.
        vmActivityViewModel.date.value = getCurrentDate()
        AppLog.log("Date reset to ${vmActivityViewModel.date.value}")
        vmActivityViewModel.setTitle("MyClass Attendance")


        binding!!.imageLoading.apply {
            // The cast requires loading_animation to inflate as an AnimatedVectorDrawable, or it
            // throws ClassCastException.
            val loading = ContextCompat.getDrawable(
                requireActivity(),
                R.drawable.loading_animation
            ) as AnimatedVectorDrawable
            visible()
            setImageDrawable(loading)
            loading.start()
        }
        // Scoped to this fragment, so the factory lambda runs only when no CollectionViewModel
        // exists yet for it.
        viewModel = ViewModelProvider(
            this,
            DelegatingFactory { CollectionViewModel(CollectionRepository.instance,  requireActivity().application) }).get(CollectionViewModel::class.java)

        // Pull-to-refresh reloads both configuration and collections; the spinner is turned off in
        // the collections observer.
        binding!!.swipeLayout.setOnRefreshListener {
            vmActivityViewModel.loadConfigurations()
            viewModel.loadCollections()
        }
        viewModel.collections.observe(viewLifecycleOwner) {
            // Null values are skipped, leaving the loading image running.
            it ?: return@observe
            // Every non-null state, success, error or any other, stops and hides the loading image
            // and the refresh spinner.
            binding!!.imageLoading.apply {
                val drawable = this.drawable
                if (drawable is AnimatedVectorDrawable) {
                    drawable.stop()
                }
                gone()
            }
            binding!!.swipeLayout.isRefreshing = false
            when (it) {
                is Resource2.SuccessState -> {
                    viewModel.loadCount  = it.result.size
                    // Sorted by name before submitting; with Kotlin's sortedBy, a null name sorts
                    // before every non-null one, so [B, null, A] becomes [null, A, B].
                    recyclerAdapter.submitList(
                        it.result.sortedBy {
                            it.collectionName
                        }
                    )
                    // Toggling this message also decides, through onPrepareOptionsMenu, which of
                    // the two mutually exclusive menu items appears.
                    if (it.result.isNullOrEmpty()) {
                        binding!!.textMessage.visible()
                    } else {
                        binding!!.textMessage.gone()
                    }
                    // Forces onPrepareOptionsMenu to run again so the menu matches the new list.
                    activity?.invalidateOptionsMenu()
                }
                is Resource2.ErrorState -> binding!!.root.showSnack(it.throwable.message ?: it.throwable.toString())
            }
        }
    }

    companion object
}
