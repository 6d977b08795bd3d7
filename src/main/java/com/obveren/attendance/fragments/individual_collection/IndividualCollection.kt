/*
 * Shows the signed-in user's individual collections in a list and lets the user open a member's
 * profile or log out. The view is inflated into a binding that is cleared in onDestroyView.
 * onActivityCreated then starts a loading animation, builds the view model from stored login data
 * and observes its collections. Each resource it emits stops the animation and the refresh
 * indicator, then either fills the adapter and toggles the empty message or shows the error in a
 * snackbar. Reloads come from swipe-to-refresh and from onResume, when an item click has set the
 * view model's loading flag.
 */
package com.obveren.attendance.fragments.individual_collection

import android.content.Context
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.attendance.collection.CollectionRepository
import app.attendance.collection.IndividualCollectionData
import app.collection.individual.IndividualCollectionAdapter
import app.collection.individual.IndividualCollectionViewModel
import com.obveren.attendance.utils.currentDate
import com.obveren.attendance.R
import app.home.state.HomeActivityViewModel
import com.obveren.attendance.activities.login.LogInActivity
import com.obveren.attendance.databinding.IndividualCollectionFragmentBinding
import com.obveren.attendance.utils.getLogInData
import com.obveren.attendance.utils.invisible as make_invisible
import com.obveren.attendance.utils.showSnackbar
import com.obveren.attendance.utils.show as make_visible
import com.obveren.attendance.utils.startActivity
import com.obveren.attendance.utils.DelegatingFactory
import app.network.Resource2
import com.google.android.material.snackbar.Snackbar
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class IndividualCollection : Fragment() {
    companion object {
        /** The logging tag. */
        @JvmField
        val TAG = IndividualCollection::class.java.simpleName
    }

    /**
     * Holds the binding only between onCreateView and onDestroyView, and binding throws outside
     * that window, so callbacks that outlive the view must not read it.
     */
    private var _binding: IndividualCollectionFragmentBinding? = null
    private val binding get() = _binding!!
    private lateinit var viewModel: IndividualCollectionViewModel
    private lateinit var recyclerAdapter: IndividualCollectionAdapter
    private lateinit var homeViewModel: HomeActivityViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.home_menu, menu)
        // The shared home menu is reused, so the create-collection entry is hidden here.
        val addCollection: MenuItem = menu.findItem(R.id.menu_create_collection)
        addCollection.isVisible = false

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Inflate the layout for this fragment
        val view = IndividualCollectionFragmentBinding.inflate(inflater, container, false).let {
            _binding = it

            // itemClickListener is a property initializer, so it is already set when the fragment
            // is constructed, before this runs.
            recyclerAdapter = IndividualCollectionAdapter(itemClickListener)
            it.recyclerView.adapter = recyclerAdapter
            it.recyclerView.itemAnimator = DefaultItemAnimator()

            return@let it.root
        }

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Setup the app bar.
        this.homeViewModel = ViewModelProvider(requireActivity()).get(HomeActivityViewModel::class.java)
        this.homeViewModel.setTitle("Faceye")

        // Show the loading animation.
        binding.apply {
            // The cast requires loading_animation to be an animated vector, while the observer
            // below stops it through a safe cast.
            val drawable = ContextCompat.getDrawable(requireActivity(), R.drawable.loading_animation) as AnimatedVectorDrawable
            imageLoading.make_visible()
            imageLoading.setImageDrawable(drawable)
            drawable.start()
        }

        // Setup the view-model.
        viewModel = ViewModelProvider(this, DelegatingFactory {
            IndividualCollectionViewModel(
                requireActivity().applicationContext.getLogInData(),
                CollectionRepository.instance
            )
        }).get(IndividualCollectionViewModel::class.java)

        // Set the swipe refresh listener.
        binding.swipeLayout.setOnRefreshListener {
            // Results come back through the collections observer below, which also clears the
            // refresh indicator.
            viewModel.loadCollections()
        }

        // Observe the view-model data.
        viewModel.collections.observe(viewLifecycleOwner) { resource ->
            if (resource == null) return@observe

            // Stop the loading animation.
            binding.imageLoading.apply {
               (this.drawable as? AnimatedVectorDrawable)?.stop()
                make_invisible()

            }

            // Stop the refresh layout indicator.
            binding.swipeLayout.isRefreshing = false

            // Success replaces the whole list and toggles the empty message. An error leaves the
            // previous list on screen and only reports the throwable's message, falling back to
            // its string form when the message is null.
            when (resource) {
                is Resource2.SuccessState -> {
                    // Success. Get the collections.
                    val individualCollections = resource.result
                    Log.d(TAG, "SUCCESS ${individualCollections.size}" )
                    recyclerAdapter.submitList(individualCollections)
                    // Show the empty info text.
                    if (individualCollections.isEmpty()) {
                        binding.textMessage.make_visible()
                    } else {
                        binding.textMessage.make_invisible()
                    }

                }
                is Resource2.ErrorState -> {
                    // Error occurred.
                    binding.root.showSnackbar(resource.throwable.message ?: resource.throwable.toString(), Snackbar.LENGTH_LONG)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * onActivityCreated has already run before onResume, so viewModel is initialised here.
     */
    override fun onResume() {
        super.onResume()
        // The flag is set by an item click; the reload runs once and the flag is cleared so later
        // resumes do not repeat it.
        if (viewModel.loading) {
            viewModel.loadCollections()
            viewModel.loading = false
        }
    }

    /**
     * Returns false for any other item, so other handlers can still process it.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.menu_log_out -> {
            // 1. Confirm user logout.
            MaterialAlertDialogBuilder(this.requireContext(), R.style.MaterialAlertDialog_Rounded)
                .setTitle("Logout?")
                .setPositiveButton("Okay") { _, _ ->
                    // 2. Remove all the user data from the shared preferences.
                    val application = requireActivity().application
                    // Login state lives in a private preference file whose name and keys all come
                    // from string resources.
                    val preference = application.getSharedPreferences(
                        application.getString(R.string.pref_key_login),
                        Context.MODE_PRIVATE
                    )
                    // edit applies the five writes together, marking the user logged out and
                    // overwriting the stored id, token, mode and type.
                    preference.edit {
                        putBoolean(application.getString(R.string.pref_key_login_state), false)
                        putString(application.getString(R.string.pref_key_login_id), "")
                        putString(application.getString(R.string.pref_key_login_token), "")
                        putString(application.getString(R.string.pref_key_login_mode), "")
                        putString(application.getString(R.string.pref_key_login_type), "")
                    }

                    // 3. Close this current activity.
                    requireActivity().finish()

                    // 4. Show the log-in activity.
                    startActivity(LogInActivity::class.java)
                }
                .setNegativeButton("Cancel", DialogDismissListener)
                .create()
                .show()

            // 5. Return true to consume the event or else the main activity fires it too.
            true
        }
        else -> false
    }

    /**
     * A click on a member with no photo URL opens the profile screen. A click on a member that has
     * one only marks the view model for a reload on the next resume.
     */
    private val itemClickListener = object : IndividualCollectionAdapter.IndividualCollectionItemListener {
        override fun onItemClick(position: Int, data: IndividualCollectionData) {
            val mData =data.memberData

            // A null memberData also takes this branch, because the safe call yields null and
            // isNullOrBlank treats null as blank.
            if (mData?.photoUrl.isNullOrBlank()) {

                // Serialises the member so it can travel in the argument bundle as a plain string.
                val json = Json.encodeToString(data.memberData)

                Bundle().apply {
                    // The collection and today's date address the member; the others get empty
                    // or false values.
                    putString("collectionId", data.collectionId)
                    putString("collectionName", "")
                    putString("studentData", "")
                    putString("classId","")
                    putBoolean("isAttendanceEnabled",false)
                    // selectedDate is today's date in whatever form currentDate returns.
                    putString("selectedDate", currentDate())
                    putString("member",json)
                }.let {
                    // The bundle becomes the destination's arguments for the profile action.
                    findNavController().navigate(R.id.actionIndividualToProfile,it)
                }
            } else {
                // onResume reads this flag and reloads the collections once when the user returns
                // to this screen.
                viewModel.loading = true
            }
        }
    }


}
