/*
 * Shows the visitors of one collection for the date held in the activity-wide
 * HomeActivityViewModel, loading them through a fragment-scoped VisitorViewModel. onCreateView
 * creates the binding and list, then onActivityCreated gets both view models, wires the buttons
 * and starts observing. A new shared date starts a load, and ResultObserver fills the list, shows
 * an empty message or a snackbar, then hides the loading overlay half a second later. Every load
 * and every navigation reads the shared date with !!, so that date must be set before any of them
 * runs.
 */
package com.obveren.attendance.fragments.visitor.listing

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DefaultItemAnimator
import com.obveren.attendance.MemberDataV2
import com.obveren.attendance.R
import app.attendance.collection.CollectionRepository
import app.home.state.HomeActivityViewModel
import app.attendance.core.binding.VisitorListingFragmentBinding
import app.visitor.VisitorFragmentArgs
import app.visitor.VisitorFragmentDirections
import app.visitor.VisitorListAdapter
import app.visitor.VisitorViewModel
import app.network.ApiResult
import com.obveren.attendance.utils.DelegatingFactory
import app.network.Resource2
import com.obveren.attendance.utils.isNotNull
import com.obveren.attendance.utils.currentDate
import com.obveren.attendance.utils.formatDate
import com.obveren.attendance.utils.gone
import com.obveren.attendance.utils.isValidDate
import com.obveren.attendance.utils.show
import com.obveren.attendance.utils.showSnackbar
import com.obveren.attendance.utils.showToast as toast
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class VisitorFragment : Fragment() {
	/**
	 * Set in onCreateView and cleared in onDestroyView, so it is only usable between those two
	 * calls; every access uses !!.
	 */
	private var binding: VisitorListingFragmentBinding? = null
	private lateinit var viewModel: VisitorViewModel
	private lateinit var vmActivityViewModel: HomeActivityViewModel
	
	private val navArgs by navArgs<VisitorFragmentArgs>()
	private lateinit var recyclerAdapter: VisitorListAdapter
	/**
	 * compression and deferBy are reset to 100 and 500.0 on each successful load, and
	 * FabClickListener forwards them to the picker dialog, with deferBy sent as a Long.
	 */
	private var compression = 100
	private var deferBy = 500.0
	
	/**
	 * Set when the picker dialog is opened, so that the list reloads once when this fragment
	 * resumes after it.
	 */
	private var refreshOnResume = false
	
	/**
	 * viewModel.loaded is set only when the date picker item is chosen, so the item shows the
	 * formatted date as its title only after that has happened.
	 */
	override fun onPrepareOptionsMenu(menu: Menu) {
		menu.findItem(R.id.menu_visitor_face_attendance)?.setVisible(false)
		menu.findItem(R.id.menu_visitor_data_export)?.setVisible(true)
		
		menu.findItem(R.id.menu_visitor_date_pick)?.apply {
			setVisible(true)
			if (viewModel.loaded) {
				title = vmActivityViewModel.date.value.formatDate()
			}
		}
	}
	
	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		
		// Scoped to the activity, so its date and title are shared with any fragment that uses the
		// same activity scope.
		vmActivityViewModel = ViewModelProvider(requireActivity()).get(HomeActivityViewModel::class.java)
		vmActivityViewModel.apply {
			loadConfigurations()
			setTitle(navArgs.collectionName)
		}
		
		// The provider is keyed on this fragment, so the factory runs only when no
		// VisitorViewModel exists yet for it, and the same instance is reused across view
		// recreations.
		val viewModelFactory = DelegatingFactory {
			VisitorViewModel(requireActivity().application, CollectionRepository.instance)
		}
		viewModel = ViewModelProvider(this, viewModelFactory).get(VisitorViewModel::class.java)
		
		// Both buttons use one listener class, and the integer picks the action, 0 for face
		// attendance and 1 for phone search.
		binding!!.apply {
			fabFaceAttendance.setOnClickListener(FabClickListener(0, this@VisitorFragment))
			fabMemberSearch.setOnClickListener(FabClickListener(1, this@VisitorFragment))
		}
		
		viewModel.members.observe(viewLifecycleOwner, ResultObserver(this))
		
		vmActivityViewModel.date.observe(viewLifecycleOwner) { date: String? ->
			if (date == null) return@observe
			// lastDate lives in the view model, so when an observer is re-attached after a view
			// recreation it gets the same date and does not load again; only a different date
			// reloads.
			if (date == viewModel.lastDate) return@observe
			viewModel.lastDate = date
			
			if (viewModel.loaded) activity?.invalidateOptionsMenu()
			
			binding!!.apply {
				(requireActivity().getDrawable(R.drawable.loading_animation) as AnimatedVectorDrawable).let { vectorDrawable ->
					layoutLoading.show()
					imageLoading.setImageDrawable(vectorDrawable)
					vectorDrawable.start()
				}
				// The overlay started here is stopped by ResultObserver after either a success or
				// an error result.
				viewModel.loadMemberData(navArgs.collectionId, vmActivityViewModel.date.value!!)
			}
		}
	}
	
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// Only request 5678 with RESULT_OK and non-null data is handled. The int extra chooses
		// between a toast for 0, which is also the default when the extra is missing, and opening
		// the profile for 1.
		if (requestCode == 5678) {
			if (resultCode == Activity.RESULT_OK && data.isNotNull()) {
				when (data.getIntExtra("DialogPhoneSearchFragment", 0)) {
					0 -> toast("Face not recognized, try searching by phone no.", Toast.LENGTH_LONG)
					1 -> {
						lifecycleScope.launch {
							delay(20L)
							findNavController().navigate(
								VisitorFragmentDirections.actionToVisitorProfile(
									navArgs.collectionId,
									data.getStringExtra("com.obveren.attendance.KEY_MEMBER_DATA")!!,
									selectedDate = vmActivityViewModel.date.value!!
								)
							)
						}
					}
				}
			}
		}
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setHasOptionsMenu(true)
	}
	
	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		inflater.inflate(R.menu.visitor_menu, menu)
	}
	
	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	) = inflater.inflate(R.layout.visitor_listing_fragment, container, false)
		.let { view ->
			VisitorListingFragmentBinding.bind(view).also {
				binding = it
			}
		}
		.apply {
			// The adapter is rebuilt with each view, while memberClickListener is a fragment
			// field, so one listener serves every adapter.
			recyclerAdapter = VisitorListAdapter(memberClickListener)
			recyclerView.adapter = recyclerAdapter
			recyclerView.itemAnimator = DefaultItemAnimator()
			
			// Pull-to-refresh reloads both configuration and members; the refreshing spinner is
			// cleared by ResultObserver's delayed block.
			swipeLayout.setOnRefreshListener {
				vmActivityViewModel.loadConfigurations()
				viewModel.loadMemberData(navArgs.collectionId, vmActivityViewModel.date.value!!)
			}
		}.root
	
	override fun onDestroyView() {
		super.onDestroyView()
		binding = null
	}
	
	/**
	 * Handled items return true to consume the event; any other item returns false so that other
	 * handlers still receive it.
	 */
	override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
		R.id.menu_visitor_face_attendance -> {
			true
		}
		R.id.menu_visitor_date_pick -> {
			// Marks the view model so that later menu preparations show the selected date as this
			// item's title.
			viewModel.loaded = true
			findNavController().navigate(
				R.id.action_visitorFragment_to_datePickerFragment,
				bundleOf("selectedDate" to vmActivityViewModel.date.value!!)
			)
			true
		}
		R.id.menu_visitor_data_export -> {
			// The export dialog gets the collection name as its filename, together with fixed
			// false flags, a null memberId and zero counts.
			findNavController().navigate(
				R.id.action_visitorFragment_to_dialogDownload,
				bundleOf(
					"collectionId" to navArgs.collectionId,
					"filename" to navArgs.collectionName,
					"isVehicle" to false,
					"exportXlsx" to false,
					"memberId" to null,
					"membersCount" to 0,
					"collectionsCount" to 0
				)
			)
			true
		}
		else -> false
	}
	
	override fun onResume() {
		super.onResume()
		// Reloads once after returning from the picker dialog; clearing the flag keeps later
		// resumes from reloading.
		if (refreshOnResume) {
			viewModel.loadMemberData(navArgs.collectionId, vmActivityViewModel.date.value!!)
			refreshOnResume = false
		}
	}
	
	/**
	 * Reads the fragment's private fields directly. It is registered against viewLifecycleOwner,
	 * so it stops receiving results once the view is destroyed.
	 */
	private class ResultObserver constructor(val fragment: VisitorFragment) :
		Observer<Resource2<ApiResult<List<MemberDataV2>>>?> {
		override fun onChanged(resource: Resource2<ApiResult<List<MemberDataV2>>>?) {
			if (resource == null) return
			when (resource) {
				is Resource2.SuccessState -> {
					fragment.apply {
						compression = 100
						deferBy = 500.0
						
						val data = resource.result.data
						
						recyclerAdapter.submitList(data)
						
						// A null or empty list shows "There are no visitors " followed by
						// "\nToday." when the date equals currentDate(). Otherwise it appends
						// "on\n" plus the date in the pattern MMM dd, yyyy., or nothing after "on"
						// if isValidDate fails.
						if (data.isNullOrEmpty()) {
							binding!!.textMessage.apply {
								text = "There are no visitors " + vmActivityViewModel.date.value
									.let { date ->
										if (date == currentDate()) "\nToday."
										else {
											"on\n" + if (date.isValidDate()) {
												DateTime(date as String).toString(DateTimeFormat.forPattern("MMM dd, yyyy."))
											} else ""
										}
									}
								show()
							}
						} else {
							binding!!.textMessage.gone()
							
							for (member in data) {
								if (!member.photoUrl.isNullOrBlank()) break
							}
						}
						
						activity?.invalidateOptionsMenu()
						
						binding!!.fabMemberSearch.show()
						
						activity?.invalidateOptionsMenu()
					}
				}
				is Resource2.ErrorState -> fragment.run {
					binding!!.root.showSnackbar(resource.throwable.message ?: resource.throwable.toString())
				}
			}
			// Runs after both success and error. The 500 ms delay keeps the overlay on screen
			// briefly, and isAdded skips the view updates if the fragment has been removed in the
			// meantime.
			fragment.run {
				lifecycleScope.launch {
					delay(500L)
					if (isAdded) binding!!.apply {
						(imageLoading.drawable as? AnimatedVectorDrawable)?.stop()
						layoutLoading.gone()
						swipeLayout.isRefreshing = false
					}
				}
			}
		}
	}
	
	/**
	 * kind 0 does nothing. kind 1 first sets refreshOnResume, then opens the picker dialog with
	 * the collection id, the current compression and deferBy, and the selected date.
	 */
	class FabClickListener(private val kind: Int, private val fragment: VisitorFragment) :
		View.OnClickListener {
		override fun onClick(view: View) {
			when (kind) {
				0 -> {//face attendance
				}
				1 -> {//phone number
					fragment.refreshOnResume = true
					
					fragment.findNavController().navigate(
						R.id.action_visitorFragment_to_newPickerDialog,
						Bundle().apply {
							putString("collectionId", fragment.navArgs.collectionId)
							
							putInt("compression", fragment.compression)
							putLong("deferBy", fragment.deferBy.toLong())
							
							putString("selectedDate", fragment.vmActivityViewModel.date.value!!)
						}
					)
				}
			}
		}
	}
	
	/**
	 * Opens the visitor profile with the tapped member serialized to JSON, which is the same
	 * argument shape that onActivityResult passes on from the dialog's member data string.
	 */
	private val memberClickListener = object : VisitorListAdapter.OnItemClickListener {
		override fun onItemClick(adapterPosition: Int, data: MemberDataV2) {
			findNavController().navigate(
				VisitorFragmentDirections.actionToVisitorProfile(
					navArgs.collectionId,
					Json.encodeToString(data),
					selectedDate = vmActivityViewModel.date.value!!
				)
			)
		}
	}
}
