/*
 * Shows the members of one collection for a date held by the activity-scoped
 * HomeActivityViewModel, and lets a member's attendance be marked for that date. A date emitted by
 * the activity view model reaches SearchStateObserver, which starts the loading animation and asks
 * MemberStatisticsViewModel to load members once per new date. The result comes back through
 * MemberListObserver, which fills the adapter, toggles the empty message and face button, and
 * stops the animation. The options menu is rebuilt from hasMembers, filteredMembers and the stored
 * login mode, so both observers invalidate it after changing those values. Views live in a
 * nullable binding that exists only between onCreateView and onDestroyView.
 */
package com.obveren.attendance.fragments.statistics

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.DefaultItemAnimator
import app.attendance.collection.CollectionRepository
import app.attendance.collection.LoginResponse
import com.obveren.attendance.MemberDataV2
import com.obveren.attendance.R
import com.obveren.attendance.activities.home.HomeActivity
import app.ui.binding.MemberFragmentBinding
import app.member.statistics.MemberStatisticsAdapter
import app.member.statistics.MemberStatisticsFragmentArgs
import app.member.statistics.MemberStatisticsViewModel
import app.network.ApiResult
import com.obveren.attendance.utils.DelegatingFactory
import app.network.Resource2
import com.obveren.attendance.utils.formatDate
import com.obveren.attendance.utils.gone as hide
import com.obveren.attendance.utils.show
import com.obveren.attendance.utils.showSnackbar
import app.home.state.HomeActivityViewModel
import app.home.state.HomeState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MemberStatisticsFragment : Fragment() {


    private val args: MemberStatisticsFragmentArgs by navArgs()
    /**
     * Read once, on first access, from the login preferences; true only when the stored mode
     * equals "r", and missing preferences give an empty mode and so false. The value is not
     * re-read if the preferences change while the fragment lives.
     */
    private val isReadOnlyUser by lazy {
        val sharedPref = requireContext().getSharedPreferences(
            getString(R.string.pref_key_login),
            Context.MODE_PRIVATE
        )
        val login = LoginResponse(
            sharedPref.getString(getString(R.string.pref_key_login_id), "") ?: "",
            sharedPref.getString(getString(R.string.pref_key_login_token), "") ?: "",
            sharedPref.getString(getString(R.string.pref_key_login_type), ""),
            sharedPref.getString(getString(R.string.pref_key_login_mode), "") ?: ""
        )
        login.mode == "r"
    }
    private lateinit var viewModel: MemberStatisticsViewModel
    private lateinit var vmActivityViewModel: HomeActivityViewModel
    /**
     * Non-null only between onCreateView and onDestroyView; code that may run after the view is
     * gone, such as the delayed coroutine in MemberListObserver, reaches it with safe calls.
     */
    private var binding: MemberFragmentBinding? = null

    // Adapter
    private lateinit var recyclerAdapter: MemberStatisticsAdapter

    // List item click listener
    private val itemListener = object : MemberStatisticsAdapter.MemberClickListener {
        override fun onItemClick(position: Int, data: MemberDataV2) {
            // Leaving the Active state makes the state observer hide the activity's search view.
            vmActivityViewModel.setState(HomeState.Idle)
        }

        override fun onItemLongClick(item: View, position: Int, data: MemberDataV2) = false

        override fun onAttendanceClick(itemView: View, position: Int, data: MemberDataV2) {
            val viewModel = viewModelOf(this@MemberStatisticsFragment)
            val collId = args.collectionId
            val userId = data.memberId
            // Requires the activity view model to already hold a date; the non-null assertion
            // throws if it has none.
            val date = vmActivityViewModel.getDate().value!!
            viewModel.markAttendance(collId, userId, date)
        }
    }

    /**
     * Runs after onCreateView, so vmActivityViewModel and viewModel are set here, later than the
     * adapter and swipe listener that use them; those touch them only on user action.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Setup view model
        vmActivityViewModel =
            ViewModelProvider(requireActivity()).get(HomeActivityViewModel::class.java)
        vmActivityViewModel.setTitle(args.collectionName)
        vmActivityViewModel.loadConfigurations()

        // Setup view model
        viewModel = ViewModelProvider(this, DelegatingFactory {
            MemberStatisticsViewModel(
                requireActivity().application,
                CollectionRepository.instance
            )
        }).get(MemberStatisticsViewModel::class.java)

        // Observe current data to refresh menu list
        viewModel.membersResult.observe(viewLifecycleOwner, MemberListObserver(this))
        // Both the date and the filtered list go to SearchStateObserver, which tells them apart by
        // type: a String date triggers a load, a Pair only refreshes the menu.
        vmActivityViewModel.getDate().observe(
            viewLifecycleOwner,
            SearchStateObserver(this)
        )
        viewModel.filteredMembers.observe(viewLifecycleOwner, SearchStateObserver(this))

        // Toggle search view
        vmActivityViewModel.state.observe(viewLifecycleOwner, Observer { state ->
            if (state is HomeState.Active) {
                (requireActivity() as HomeActivity).showSearch(true)
            } else if (state == HomeState.Idle) {
                (requireActivity() as HomeActivity).showSearch(false)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        return inflater.inflate(R.menu.member_menu, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        binding = MemberFragmentBinding.inflate(inflater, container, false)
        // A new adapter per view; after a recreated view starts observing membersResult, LiveData
        // redelivers the last result and MemberListObserver resubmits the list.
        recyclerAdapter = MemberStatisticsAdapter(itemListener)

        // Get recycler view, swipe layout, and initialize to recycler
        binding!!.recyclerView.apply {
            adapter = recyclerAdapter
            itemAnimator = DefaultItemAnimator()
        }

        // Setup swipe layout
        binding!!.swipeLayout.setOnRefreshListener {
            // Reload and refresh
            vmActivityViewModel.loadConfigurations()
            // Pull-to-refresh reloads even when the date is unchanged, bypassing the currentDate
            // check in SearchStateObserver; MemberListObserver clears the refresh indicator when
            // the result arrives.
            val date = vmActivityViewModel.getDate().value!!
            viewModel.loadMemberData(args.collectionId, date)
        }
        return binding!!.rootLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops view references because the fragment can outlive its view, for example while on
        // the back stack.
        binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_search -> {
                // An empty query; the state observer reacts to any Active state by showing the
                // search view.
                vmActivityViewModel.setState(HomeState.Active(""))
                return true
            }
            R.id.menu_map -> {
                // Navigates only once filtered members exist; the first element of the pair is
                // passed as the map's member data, along with the selected date.
                viewModel.filteredMembers.value?.let {
                    findNavController().navigate(R.id.action_memberStatisticsFragment_to_memberMapFragment, bundleOf(
                        "collectionId" to args.collectionId, "geoMemberData" to it.first,
                        "classId" to args.collectionId, "selectedDate" to vmActivityViewModel.getDate().value))
                }
                return true
            }
            R.id.menu_add_member -> {
                return true
            }
            R.id.menu_data_export -> {
                return true
            }
            R.id.menu_date_pick -> {
                return true
            }
            else -> return false
        }
    }

    /**
     * Runs on every invalidateOptionsMenu, so visibility follows the latest hasMembers, filtered
     * list and date; for example, an empty load sets hasMembers false and hides export and date
     * pick. Reads viewModel, so it assumes onActivityCreated has already run.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(R.id.menu_search)?.show()
        menu.findItem(R.id.menu_data_export)?.isVisible = viewModel.hasMembers
        menu.findItem(R.id.menu_map)?.isVisible = viewModel.filteredMembers.value != null
        menu.findItem(R.id.menu_add_member)?.isVisible = !isReadOnlyUser
        menu.findItem(R.id.menu_date_pick)?.let { item ->
            item.isVisible = viewModel.hasMembers
            // The date pick item shows the selected date as its title, which is why a date change
            // invalidates the menu.
            item.title = vmActivityViewModel.getDate().value.formatDate()
        }
    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart and unregistered in onStop so the pair stays balanced; the
        // receiver gets download completions only while the fragment is started.
        requireActivity().registerReceiver(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    override fun onStop() {
        super.onStop()
        requireActivity().unregisterReceiver(downloadReceiver)
    }

    private val downloadReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without an id yields -1, which matches nothing unless timestamps holds
            // -1.
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            with(vmActivityViewModel.timestamps) {
                // Finished downloads are removed from the activity view model's timestamps; ids it
                // does not hold are ignored.
                if (any { it == id }) {
                    remove(id)
                }
            }
        }
    }

    /**
     * Shows the loaded member list or an error,
     * then stops the loading animation
     */
    class MemberListObserver(private val fragment: MemberStatisticsFragment) : Observer<Any?> {
        override fun onChanged(data: Any?) {
            // A null value returns here before the delayed cleanup, so the loading animation keeps
            // running.
            val result = data ?: return
            if (result is Resource2.SuccessState<*>) {
                val bind = fragment.binding!!
                // The payload is cast to a nullable member list; a null list is treated like an
                // empty one below.
                @Suppress("UNCHECKED_CAST")
                val value = (result.result as ApiResult<*>).data as List<MemberDataV2>?

                // Update list
                fragment.recyclerAdapter.submitList(value)
                // True when the list is null or empty. The view model's hasMembers gets the
                // opposite value, so export, date pick and the face button appear only after a
                // non-empty list.
                val isEmpty = value.isNullOrEmpty()
                if (isEmpty) {
                    bind.textMessage.show()
                } else {
                    bind.textMessage.hide()
                }
                viewModelOf(fragment).hasMembers = !isEmpty
                // Makes onPrepareOptionsMenu run again so menu visibility reflects the new
                // hasMembers value.
                fragment.activity?.invalidateOptionsMenu()
                if (viewModelOf(fragment).hasMembers) bind.fabFace.show() else bind.fabFace.hide()
                fragment.activity?.invalidateOptionsMenu()
            } else if (result is Resource2.ErrorState) {
                // Show message
                fragment.binding!!.rootLayout.showSnackbar(result.throwable.message ?: result.throwable.toString())
            }

            // Runs for every non-null state, including ones that are neither success nor error, so
            // any such emission also ends the loading animation and refresh indicator after 500
            // ms. The coroutine is tied to the fragment's lifecycle rather than the view's, which
            // is why binding is read with safe calls: if the view is destroyed during the delay,
            // the cleanup is skipped.
            fragment.lifecycleScope.launch {
                delay(500L)
                fragment.binding?.run {
                    // Stop loading and refresh animation
                    val drawable = imageLoading.drawable
                    if (drawable is AnimatedVectorDrawable) {
                        drawable.stop()
                    }
                    layoutLoading.hide()
                }
                // Stop swipe refresh indicator
                fragment.binding?.swipeLayout?.isRefreshing = false
            }
        }
    }

    /**
     * Shared by two LiveData sources of different types, hence the type parameter and the branch
     * on the runtime type of each value.
     */
    class SearchStateObserver<T>(private val fragment: MemberStatisticsFragment) : Observer<T> {
        override fun onChanged(state: T) {
            when (state) {
                is String -> {
                    // Loads only when the date differs from the last one handled, so a re-emitted
                    // date, for example when LiveData redelivers its value to a new view's
                    // observer, does not trigger a second load; currentDate lives in the view
                    // model and so survives configuration changes.
                    if (state != viewModelOf(fragment).currentDate) {
                        viewModelOf(fragment).currentDate = state
                        // Refreshes the date pick title before the load completes.
                        fragment.activity?.invalidateOptionsMenu()
                        fragment.binding!!.run {
                            // Start loading animation
                            val anim = ContextCompat.getDrawable(
                                fragment.requireActivity(),
                                R.drawable.loading_animation
                            ) as AnimatedVectorDrawable
                            layoutLoading.show()
                            imageLoading.setImageDrawable(anim)
                            anim.start()
                        }
                        // Load members for the selected date
                        viewModelOf(fragment).loadMemberData(fragment.args.collectionId, state)
                    }
                }
                is Pair<*, *> -> fragment.activity?.invalidateOptionsMenu()
                // An unset value does nothing; any type other than String, Pair or null throws
                // IllegalStateException.
                null -> Unit
                else -> throw IllegalStateException()
            }
        }
    }

    companion object {
        /**
         * Gives the nested observer classes access to the private viewModel; calling it before
         * onActivityCreated throws because the lateinit property is not yet set.
         */
        fun viewModelOf(fragment: MemberStatisticsFragment) = fragment.viewModel
    }
}
