/*
 * Shows the members of one collection for the date held in the activity-wide
 * HomeActivityViewModel, and lets the user mark attendance, open profiles, edit or delete members,
 * start sessions, export, filter, sort and search. A date change in the shared ViewModel is
 * compared with MemberViewModel.selectedDate; a new date shows the loading animation and calls
 * loadMemberData. MemberListObserver then fills the adapter, toggles the empty message and clears
 * the loading and refresh indicators. The activity's search state drives searchMembers on the
 * repository, and the activity's mark-all events become markAll calls. onCreateView must create
 * the binding before onActivityCreated wires the observers.
 */
package com.obveren.attendance.fragments.member

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.AnimatedVectorDrawable
import android.net.Uri
import android.os.Build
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
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.internal.view.SupportMenu
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DefaultItemAnimator
import app.attendance.collection.CollectionRepository
import app.attendance.collection.LoginResponse
import app.network.ApiResult
import com.obveren.attendance.utils.DelegatingFactory
import app.network.Resource2
import app.ui.binding.MemberFragmentBinding
import app.home.state.HomeActivityViewModel
import app.home.state.HomeState
import dialog.presence.Presence
import app.member.viewmodel.AttendancePhotoState
import app.member.viewmodel.LoggingExceptionHandler
import app.member.viewmodel.MemberAdapter
import app.member.viewmodel.MemberField
import app.member.viewmodel.MemberFragmentArgs
import app.member.viewmodel.MemberFragmentDirections
import app.member.viewmodel.MemberViewModel
import app.member.viewmodel.markAttendance
import app.attendance.collection.searchMembers
import com.obveren.attendance.utils.currentTime
import com.obveren.attendance.utils.formatDate
import com.obveren.attendance.utils.hideKeyboard
import com.obveren.attendance.utils.hide as hideMenuItem
import com.obveren.attendance.utils.gone as hideView
import com.obveren.attendance.utils.setItemEnabled
import com.obveren.attendance.utils.showIf as setVisible
import com.obveren.attendance.utils.showToast as showMessage
import com.obveren.attendance.utils.showSnackbar
import com.obveren.attendance.utils.show
import com.obveren.attendance.utils.currentDate as today
import com.obveren.attendance.MemberDataV2
import com.obveren.attendance.R
import com.obveren.attendance.activities.home.HomeActivity
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import app.log.AppLog


class MemberFragment : Fragment() {


    /**
     * Activity-scoped ViewModel shared with HomeActivity and its dialogs; it holds the selected
     * date, search state, events and download ids. It is assigned in onActivityCreated, so no
     * listener or observer that reads it can run before that.
     */
    private lateinit var vmActivityViewModel: HomeActivityViewModel

    /**
     * Navigation arguments for this screen; collectionId keys every load and action, and
     * collectionName sets the title and export filename.
     */
    private val collectionArgs: MemberFragmentArgs by navArgs()

    /**
     * Non-null only between onCreateView and onDestroyView; code that can outlive the view uses
     * binding?.
     */
    private var binding: MemberFragmentBinding? = null

    private lateinit var viewModel: MemberViewModel

    private lateinit var recyclerAdapter: MemberAdapter

    // Read-only users have login mode "r"
    private val isReadOnlyUser: Boolean
            by lazy {
                // Lazy, so the preferences are read once on first access and later changes are not
                // seen; requireContext() throws if this first access comes before the fragment is
                // attached.
                val context = requireContext()
                val preferences = context.getSharedPreferences(context.getString(R.string.pref_key_login), 0)
                LoginResponse(
                    preferences.getString(context.getString(R.string.pref_key_login_id), "") ?: "",
                    preferences.getString(context.getString(R.string.pref_key_login_token), "") ?: "",
                    preferences.getString(context.getString(R.string.pref_key_login_type), ""),
                    preferences.getString(context.getString(R.string.pref_key_login_mode), "") ?: ""
                ).mode == "r"
            }


    /**
     * Row callbacks handed to MemberAdapter; each reads vmActivityViewModel.date.value!! and
     * throws if no date has been set.
     */
    private val memberItemListener = object : MemberAdapter.MemberAdapterListener {
        override fun onItemClick(position: Int, data: MemberDataV2) {

            // Puts the activity back in the Idle state before leaving, so search is closed when
            // the profile screen opens.
            vmActivityViewModel.setState(HomeState.Idle)

            val action = MemberFragmentDirections.actionStudentToProfile(
                collectionArgs.collectionId,
                collectionArgs.collectionName,
                "",
                "",
                false,
                vmActivityViewModel.date.value!!,
                member = Json.encodeToString(data)
            )
            findNavController().navigate(action)

        }

        override fun onAttendanceClick(view: View, position: Int, data: MemberDataV2) {

            val handler = LoggingExceptionHandler()

            // The ids and date are captured before launching, so the coroutine marks the date that
            // was selected at the moment of the click.
            val cId = collectionArgs.collectionId
            val mId = data.memberId
            val date = vmActivityViewModel.date.value!!

            // Runs in viewModelScope, so the call can finish even if the view is destroyed;
            // failures go to LoggingExceptionHandler.
            viewModel.viewModelScope.launch(handler) {
                markAttendance(viewModel, cId, mId, date)
            }

        }

        override fun onItemLongClick(
            view: View,
            position: Int,
            data: MemberDataV2
        ): Boolean {


            // Returning false leaves the long press unconsumed, so read-only users get no edit or
            // delete menu.
            if (isReadOnlyUser)
                return false


            val popupMenu = PopupMenu(requireContext(), view)

            popupMenu.menuInflater.inflate(R.menu.collection_menu, popupMenu.menu)

            popupMenu.setOnMenuItemClickListener {

                when (it.itemId) {

                    // Delete and edit open the same member dialog with the same arguments and
                    // differ only in the numeric code passed.
                    R.id.menu_delete -> {

                        MemberFragmentDirections
                            .actionMemberFragmentToDialogMember(
                                data.collectionId,
                                vmActivityViewModel.date.value!!,
                                333,
                                data.memberId,
                                Json.encodeToString(data)
                            )
                            .also {
                                findNavController().navigate(it)
                            }

                        return@setOnMenuItemClickListener true
                    }


                    R.id.menu_edit -> {

                        MemberFragmentDirections
                            .actionMemberFragmentToDialogMember(
                                data.collectionId,
                                vmActivityViewModel.date.value!!,
                                111,
                                data.memberId,
                                Json.encodeToString(data)
                            )
                            .also {
                                findNavController().navigate(it)
                            }

                        return@setOnMenuItemClickListener true
                    }


                    else -> return@setOnMenuItemClickListener false

                }

            }

            // Align the popup to the end of the anchor view
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                popupMenu.gravity = Gravity.END


            popupMenu.show()
            // True marks the long press as consumed once the popup is showing.
            return true

        }

    }


    /**
     * Receives DownloadManager completion broadcasts while the fragment is started.
     */
    private val downloadCompleteReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            // Defaults to -1 when the broadcast carries no id; -1 removes nothing unless it was
            // stored.
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)

            vmActivityViewModel.apply {
                // Drops the finished download's id from the shared timestamps list, so only ids of
                // downloads still running remain.
                if (timestamps.any { it == id })
                    timestamps.remove(id)
            }
        }
    }


    // Building data for first load

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Obtained from the activity so the date, state and events are shared with HomeActivity
        // and the dialogs this screen opens.
        vmActivityViewModel = ViewModelProvider(requireActivity())
            .get(HomeActivityViewModel::class.java)

        vmActivityViewModel.setTitle(collectionArgs.collectionName)


        val photoState = object : AttendancePhotoState {
            // Photos are shown only while the selected date equals today's date.
            override fun isPhotoShown(): Boolean {
                return vmActivityViewModel.date.value == today()
            }

        }


        // Trailing slashes are removed, so a stored "host/img/" becomes "host/img"; an unset value
        // gives an empty string.
        val imageUrl = requireContext().getSharedPreferences("com.obveren.attendance.SHARED_PREF_URL_KEY", Context.MODE_PRIVATE)
            .getString("com.obveren.attendance.SHARED_PREF_URL", "").orEmpty().trimEnd('/')


        recyclerAdapter = MemberAdapter(memberItemListener, imageUrl, photoState)


        binding!!.recyclerView.adapter = recyclerAdapter
        binding!!.recyclerView.itemAnimator = DefaultItemAnimator()

        vmActivityViewModel.loadConfigurations()


        // Scoped to this fragment; the factory builds MemberViewModel from the application and the
        // shared CollectionRepository instance.
        viewModel = ViewModelProvider(
            this,
            DelegatingFactory {
                MemberViewModel(requireActivity().application, CollectionRepository.instance)
            }
        )
            .get(MemberViewModel::class.java)


        // Mark-all results from the attendance dialog arrive here as Presence values.
        vmActivityViewModel.events.observe(viewLifecycleOwner) { event ->

            // Each event is handled only once
            val content = if (event.handled) {
                null
            } else {
                event.handled = true
                event.content
            }

            content?.let {

                when (it) {
                    Presence.ABSENT -> {

                        val date = vmActivityViewModel.date.value!!
                        // A null time marks every member of the collection absent for the selected
                        // date.
                        viewModel.markAll(collectionArgs.collectionId, date, null)


                    }
                    Presence.PRESENT -> {

                        val date = vmActivityViewModel.date.value!!
                        // PRESENT passes the current time, marking everyone present at that time.
                        viewModel.markAll(
                            collectionArgs.collectionId,
                            date,
                            currentTime()
                        )
                    }
                }
            }


        }


        // The listener type selects the action: 0 opens the create-session dialog and 1 opens the
        // store page.
        binding!!.fabFace.setOnClickListener(ActionClickListener(0, this))
        binding!!.fabFr.setOnClickListener(ActionClickListener(1, this))

        // Every result of loadMemberData reaches the adapter through this observer.
        viewModel.memberData.observe(viewLifecycleOwner, MemberListObserver(this))

        vmActivityViewModel.date.observe(viewLifecycleOwner)
        {

            // A null date is ignored, so nothing loads until a date is set.
            if (it == null)
                return@observe

            // The comparison with selectedDate, which lives in the ViewModel, stops a recreated
            // view from reloading the same date when LiveData replays it; only a new date triggers
            // a load.
            if (it != viewModel.selectedDate) {

                viewModel.selectedDate = it
                // Rebuilds the menu so the date item's title and tint follow the new date.
                activity?.invalidateOptionsMenu()


                // The loading animation is shown before the load starts; MemberListObserver stops
                // and hides it about 500 ms after a result arrives.
                requireActivity().apply {
                    (getDrawable(R.drawable.loading_animation) as AnimatedVectorDrawable).also { drawable ->

                        binding!!.apply {
                            layoutLoading.show()
                            imageLoading.setImageDrawable(drawable)
                        }

                        drawable.start()
                    }

                }

                viewModel.loadMemberData(collectionArgs.collectionId, it)
            }

        }


        vmActivityViewModel.state.observe(viewLifecycleOwner)
        {

            // Idle hides the keyboard and search field and re-enables pull-to-refresh; Active
            // shows the search field and disables refresh so a swipe cannot reload while
            // searching.
            when (it) {

                HomeState.Idle -> {
                    requireActivity()
                        .hideKeyboard()

                    binding!!.swipeLayout.isEnabled = true

                    (requireActivity() as HomeActivity)
                        .showSearch(false)
                }


                is HomeState.Active -> {
                    binding!!.swipeLayout.isEnabled = false

                    (requireActivity() as HomeActivity)
                        .showSearch(true)


                    AppLog.log("text changed ${it.query}")
                }

            }

            // Runs for both states, so entering Idle also passes that state to searchMembers.
            val repository = viewModel.repository

            CoroutineScope(Dispatchers.Main)
                .launch {
                    repository.searchMembers(it)
                }


        }


    }


    /**
     * True unless the repository's collection data is a SuccessState with a non-empty list;
     * loading, error and null values all count as empty. It reads the repository's LiveData, not
     * viewModel.memberData.
     */
    private fun isListEmpty(): Boolean {
        (viewModel.repository.memberCollectionLiveData.value as? Resource2.SuccessState)?.also {

            val data = it.result.data

            return data.isNullOrEmpty()
        }

        return true
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Needed for onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected to be
        // called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.member_menu, menu)

        // Show dividers between menu groups
        if (menu is SupportMenu)
            // SupportMenu supports group dividers on every API level; a framework Menu supports
            // them only from API 28 (P).
            menu.setGroupDividerEnabled(true)
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                menu.setGroupDividerEnabled(true)
        }

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = MemberFragmentBinding.inflate(inflater, container, false)

        // Pull-to-refresh reloads the configuration and the members for the current date;
        // MemberListObserver later turns off the refresh spinner.
        binding!!.swipeLayout.setOnRefreshListener {

            vmActivityViewModel.loadConfigurations()


            val date = vmActivityViewModel.date.value!!

            viewModel.loadMemberData(
                collectionArgs.collectionId,
                date
            )


        }


        return binding!!.rootLayout
    }


    class MemberListObserver(val fragment: MemberFragment) :
        Observer<Resource2<ApiResult<List<MemberDataV2>>>?> {

        /**
         * Null values are ignored; every non-null result, success or error, ends with the delayed
         * hiding of the loading and refresh indicators.
         */
        override fun onChanged(it: Resource2<ApiResult<List<MemberDataV2>>>?) {

            it ?: return

            when (it) {

                is Resource2.SuccessState -> {

                    val list = it.result.data

                    AppLog.log(list?.firstOrNull().toString())

                    // membersCount holds the loaded list size, or 0 for a null list. It is sent as
                    // "membersCount" to the create-session and export dialogs.
                    fragment.viewModel.membersCount = list?.size ?: 0

                    // submitList accepts a null list, which clears the adapter.
                    fragment.recyclerAdapter.also {
                        it.submitList(list)
                    }


                    // For an empty result, the message is shown while a search is active or when
                    // the repository still holds members. For example, a search that matches none
                    // of 10 loaded members shows it; an empty collection outside search hides it.
                    if (list.isNullOrEmpty()) {


                        fragment.binding!!.textMessage.setVisible(
                            (fragment.vmActivityViewModel.state.value is HomeState.Active) || !fragment.isListEmpty()
                        )

                    } else {


                        if (list.size > 4) {

                            val ell = fragment.vmActivityViewModel
                                .getCollectionConfig()?.let {
                                    it.showAd == true
                                }

                        }

                        fragment.binding!!.textMessage.hideView()
                    }

                    // The menu is rebuilt because most items are enabled only when isListEmpty()
                    // is false.
                    fragment.activity?.invalidateOptionsMenu()
                    fragment.binding!!.fabFace.show()

                }


                is Resource2.ErrorState -> fragment.binding!!.rootLayout
                    .showSnackbar(it.throwable.message ?: it.throwable.toString())

            }



            // The delay gives the animation a short minimum display; binding?. is used because the
            // view can be destroyed during the 500 ms.
            fragment.lifecycleScope.launch {

                // Hide the loading indicator after a short delay

                delay(500L)


                fragment.binding?.apply {

                    val drawable = (imageLoading.drawable as? AnimatedVectorDrawable)

                    drawable?.stop()

                    layoutLoading.hideView()
                }

                fragment.binding?.swipeLayout?.isRefreshing = false

            }


        }
    }


    /**
     * Click handler for the two floating buttons; type must be 0 or 1.
     */
    class ActionClickListener(val type: Int, val fragment: MemberFragment) :
        View.OnClickListener {

        override fun onClick(v: View?) {
            when (type) {

                0 -> {


                    // The activity date is set to today before navigating, so the list switches to
                    // today's attendance as the dialog opens.
                    val date = today()
                    fragment.vmActivityViewModel.setDate(date)

                    fragment.findNavController()
                        .navigate(
                            R.id.action_memberFragment_to_dialogCreateSession,
                            bundleOf(
                                "collectionId" to fragment.collectionArgs.collectionId,
                                "isEmptyList" to fragment.isListEmpty(),
                                "selectedDate" to date,
                                "membersCount" to fragment.viewModel.membersCount
                            )
                        )
                }

                1 -> {

                    fragment.showMessage(
                        "Face Recognition based Attendance app"
                    )

                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.obveren.attendance.fast")
                    ).also {

                        fragment.startActivity(it)

                    }

                }
                else -> throw NullPointerException()
            }
        }
    }


    /**
     * Drops the reference to the destroyed view; later binding!! calls would throw, while
     * observers tied to viewLifecycleOwner stop on their own.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        binding = null
    }


    /**
     * Returns true for every item handled here and false otherwise, so unknown items pass on to
     * other handlers.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {


        when (item.itemId) {


            R.id.menu_add_member -> {

                // Adding a member passes an empty member id and empty JSON, since no member exists
                // yet.
                MemberFragmentDirections
                    .actionMemberFragmentToDialogMember(
                        collectionArgs.collectionId,
                        vmActivityViewModel.date.value!!,
                        666,
                        "",
                        ""
                    )
                    .also {
                        findNavController().navigate(it)
                    }
            }


            R.id.menu_data_export -> {
                findNavController()
                    .navigate(
                        R.id.action_memberFragment_to_dialogDownload,
                        Bundle().apply {
                            putString("collectionId", collectionArgs.collectionId)
                            // The export filename is prefixed with the collection name, so a
                            // collection named "Math" gives "MyClass-Math".
                            putString("filename", "MyClass-${collectionArgs.collectionName}")
                            putBoolean("isVehicle", false)
                            putBoolean("exportXlsx", false)
                            putString("memberId", null)
                            putInt("membersCount", viewModel.membersCount)
                            putInt("collectionsCount", 0)
                        }
                    )
            }


            R.id.menu_date_pick -> {

                findNavController()
                    .navigate(
                        R.id.action_memberFragment_to_datePickerFragment2,
                        bundleOf(
                            "selectedDate" to vmActivityViewModel.date.value!!,
                        )
                    )

            }

            // The current filter name is passed so the filter dialog can open with it preselected.
            R.id.menu_filter -> {

                findNavController()
                    .navigate(
                        R.id.action_memberFragment_to_dialogFilterMember,
                        bundleOf(
                            "filterType" to viewModel.repository.currentFilter().name
                        )
                    )
            }


            R.id.menu_mark_all -> {
                findNavController()
                    .navigate(
                        R.id.action_memberFragment_to_dialogMarkAttendance,
                        Bundle()
                    )
            }


            R.id.menu_pro_app -> {
                showMessage(
                    "Face Recognition based Attendance app"
                )

                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.obveren.attendance.fast")
                ).also {

                    startActivity(it)

                }

            }


            R.id.menu_search -> {


                // An empty query makes the state observer show the search field and run
                // searchMembers with that state.
                vmActivityViewModel.setState(HomeState.Active(""))

            }


            R.id.menu_sort -> {


                findNavController()
                    .navigate(
                        R.id.action_memberFragment_to_dialogSortMember,
                        bundleOf(
                            "sortType" to (viewModel.repository.sortStateLiveData.value
                                ?: MemberField.NAME).name
                        )
                    )

            }


            R.id.menu_statistics -> {


                findNavController().navigate(
                    R.id.action_memberFragment_to_memberStatisticsFragment,

                    Bundle().apply {
                        putString("collectionId", collectionArgs.collectionId)
                        putString("collectionName", collectionArgs.collectionName)
                    }

                )

            }

            else -> return false

        }

        return true
    }


    // Managing menu visibility


    @SuppressLint("RestrictedApi")
    override fun onPrepareOptionsMenu(menu: Menu) {


        // Most items below are enabled only when the repository holds a loaded, non-empty list;
        // isListEmpty() is re-read for each item.
        menu.findItem(R.id.menu_search)
            ?.setItemEnabled(!isListEmpty())


        menu.findItem(R.id.menu_map)?.hideMenuItem()

        // Lookups without ?. rely on the item being present in member_menu.
        menu.findItem(R.id.menu_sort)
            .setItemEnabled(!isListEmpty())

        menu.findItem(R.id.menu_mark_all)
            .setItemEnabled(!isListEmpty())


        menu.findItem(R.id.menu_data_export)
            ?.setItemEnabled(!isListEmpty())


        menu.findItem(R.id.menu_pro_app)
            ?.setItemEnabled(!isListEmpty())


        menu.findItem(R.id.menu_filter).also {

            it.setItemEnabled(!isListEmpty())

            var drawable = it.icon

            if (drawable != null) {

                drawable = DrawableCompat.wrap(drawable)

                // Any filter other than the first one is highlighted
                if (viewModel.repository.currentFilter().ordinal != 0)
                    drawable.setTint(Color.RED)
                else
                    drawable.setTint(ContextCompat.getColor(requireContext(), R.color.colorText))

            }


            it.icon = drawable
        }

        val config = vmActivityViewModel.getCollectionConfig()


        menu.findItem(R.id.menu_add_member)?.apply {


            // Read-only users never see the add-member item.
            isVisible = !isReadOnlyUser

        }



        menu.findItem(R.id.menu_date_pick)?.also {

            it.setItemEnabled(!isListEmpty())

            var drawable = it.icon
            if (drawable != null) {
                drawable = DrawableCompat.wrap(drawable)

                // The date icon is red whenever a date other than today is selected, and the item
                // title shows the formatted selected date.
                if (vmActivityViewModel.date.value == today()) {
                    drawable.setTint(ContextCompat.getColor(requireContext(), R.color.colorText))

                } else {
                    drawable.setTint(Color.RED)
                }

            }
            it.icon = drawable
            it.title = vmActivityViewModel.date.value.formatDate()
        }



        // The statistics item is always hidden here.
        menu.findItem(R.id.menu_statistics).hideMenuItem()

    }


    override fun onStart() {
        super.onStart()

        // The receiver is registered only while the fragment is started, so downloads that finish
        // while it is stopped are not removed from timestamps.
        requireActivity().registerReceiver(
            downloadCompleteReceiver,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )
    }


    override fun onStop() {
        super.onStop()

        // Unregistering in onStop pairs with registering in onStart.
        requireActivity().unregisterReceiver(downloadCompleteReceiver)
    }


}
