/*
 * Loads a collection's vehicles for the date held by the activity-wide view model and shows them
 * through the adapter, keeping the swipe-refresh spinner in step with each result. The date
 * observer drives every load: it refreshes the menu title and calls loadVehiclesData, while the
 * vehiclesData observer stops the spinner only on success or error. Collection id and name come
 * from required arguments, and each navigation (profile, date picker, export, CCTV, enroll) passes
 * the collection id on. The camera flow runs takePhoto, then onRequestPermissionsResult when
 * permission was missing, then onActivityResult.
 */
package com.obveren.attendance.fragments.vehicles.listing

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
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
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import app.attendance.collection.CollectionRepository
import app.home.state.HomeActivityViewModel
import app.network.Resource
import app.vehicle.listing.VehicleImageRequestContinuation
import app.vehicle.listing.VehicleListAdapter
import app.vehicle.listing.VehicleListFragmentDirections
import app.vehicle.listing.VehicleListViewModel
import com.obveren.attendance.R
import com.obveren.attendance.UriData
import com.obveren.attendance.VehiclePresentationData
import com.obveren.attendance.databinding.VehicleListFragmentBinding
import com.obveren.attendance.utils.DelegatingFactory
import com.obveren.attendance.utils.formatDate
import com.obveren.attendance.utils.isNotNullOrBlank
import com.obveren.attendance.utils.showIf
import com.obveren.attendance.utils.showToast
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The vehicles of a collection on the selected date. A tap opens the vehicle's profile; the add
 * button takes a photo and opens the enroll form with it; the CCTV button, shown when the
 * configuration has a cctvUrl, loads the camera's snapshot and detects its plate.
 */
class VehicleListFragment : Fragment() {
    /**
     * Set only between onCreateView and onDestroyView, so callbacks read it through a null check
     * rather than assuming a live view.
     */
    private var binding: VehicleListFragmentBinding? = null
    /**
     * Assigned in onActivityCreated; the swipe listener set earlier reads it only when it fires,
     * after that point.
     */
    lateinit var viewModel: VehicleListViewModel
    private val vmActivityViewModel: HomeActivityViewModel by activityViewModels()
    private lateinit var recyclerAdapter: VehicleListAdapter

    /**
     * Each access re-reads the arguments, and the !! throws when the caller did not pass the key.
     */
    private val collectionId get() = requireArguments().getString("collectionId")!!
    private val collectionName get() = requireArguments().getString("collectionName")!!
    /**
     * Throws while the activity view model holds no date; it is read only on user actions and
     * results, and the date observer uses its own value instead.
     */
    private val selectedDate get() = vmActivityViewModel.date.value!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment's menu callbacks below are not called.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        VehicleListFragmentBinding.inflate(inflater, container, false).also { binding = it }.apply {
            // itemListener is declared further down, but its initializer runs when the fragment is
            // constructed, before any onCreateView.
            recyclerAdapter = VehicleListAdapter(itemListener)
            recyclerView.adapter = recyclerAdapter
            swipeLayout.setOnRefreshListener { viewModel.loadVehiclesData(collectionId, selectedDate) }
            fabAddVehicle.setOnClickListener { takePhoto() }
            fabCctv.setOnClickListener { openCctv() }
        }.root

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        vmActivityViewModel.apply {
            loadConfigurations()
            setTitle(collectionName)
        }
        // ViewModelProvider returns the existing view model for this fragment when there is one,
        // so the factory lambda runs only the first time and a recreated view keeps its state.
        viewModel = ViewModelProvider(
            this,
            DelegatingFactory { VehicleListViewModel(requireActivity().application, CollectionRepository.instance) }
        )[VehicleListViewModel::class.java]
        viewModel.selectedCollectionId = collectionId

        viewModel.vehiclesData.observe(viewLifecycleOwner) { resource ->
            val binding = binding ?: return@observe
            when (resource) {
                is Resource.ResourceSuccess -> {
                    // A missing list is treated as zero vehicles.
                    val vehicles = resource.data.data.orEmpty()
                    recyclerAdapter.submitList(vehicles)
                    // With zero vehicles the message shows, and with one or more it is gone.
                    binding.textMessage.showIf(vehicles.isEmpty())
                }
                is Resource.ResourceError.ApiResultMessage -> showToast(resource.message)
                is Resource.ResourceError.ApiResultError -> showToast(resource.message)
                // null: the list was reset and its load is on the way
                else -> return@observe
            }
            // Skipped by the reset case above, so the spinner keeps turning until that load's
            // result arrives.
            binding.swipeLayout.isRefreshing = false
        }
        vmActivityViewModel.configs.observe(viewLifecycleOwner) {
            // Re-evaluated on every configuration emission; a null or blank cctvUrl hides the
            // button.
            binding?.fabCctv?.showIf(vmActivityViewModel.getCollectionConfig()?.cctvUrl.isNotNullOrBlank())
        }
        // Replayed when the view is created again (back from a profile), so the list is reloaded.
        vmActivityViewModel.date.observe(viewLifecycleOwner) { date ->
            activity?.invalidateOptionsMenu()
            // Started here because the swipe gesture is not what began this load.
            binding?.swipeLayout?.isRefreshing = true
            viewModel.loadVehiclesData(collectionId, date)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the fragment does not hold a destroyed view.
        binding = null
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.vehicle_menu, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The date observer's invalidateOptionsMenu call leads here, so the title follows each new
        // date; a null date gives a blank title.
        menu.findItem(R.id.menu_vehicle_date_pick)?.title = vmActivityViewModel.date.value.formatDate()
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.menu_vehicle_date_pick -> {
            findNavController().navigate(
                R.id.action_vehicleListFragment_to_datePickerFragment,
                bundleOf("selectedDate" to selectedDate)
            )
            true
        }
        R.id.menu_vehicle_data_export -> {
            // Opens the download dialog for the vehicle export of this collection, with no member
            // and zero counts.
            findNavController().navigate(
                R.id.action_vehicleListFragment_to_dialogDownload,
                bundleOf(
                    "collectionId" to collectionId,
                    "filename" to collectionName,
                    "isVehicle" to true,
                    "exportXlsx" to false,
                    "memberId" to null,
                    "membersCount" to 0,
                    "collectionsCount" to 0
                )
            )
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /** Takes the new vehicle's photo; onActivityResult opens the enroll form with it. */
    private fun takePhoto() {
        // Without camera permission it asks and stops; a full grant calls this method again.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION)
            return
        }
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // With no camera app the tap does nothing, as on the enroll form.
        cameraIntent.resolveActivity(requireActivity().packageManager) ?: return
        // createTempFile adds its own random digits after this prefix, so two photos in the same
        // second still get distinct files.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
        val photoFile = File.createTempFile(
            "JPEG_${timeStamp}_", ".jpg", requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        )
        // The file path is kept in the view model before the camera activity starts.
        viewModel.imagePath = photoFile.absolutePath
        // getUriForFile throws IllegalArgumentException unless the authority and the pictures
        // directory are configured for a FileProvider.
        cameraIntent.putExtra(
            MediaStore.EXTRA_OUTPUT,
            FileProvider.getUriForFile(requireActivity(), "com.obveren.attendance.fileprovider", photoFile)
        )
        // The result comes back to onActivityResult under CAPTURE_PHOTO.
        startActivityForResult(cameraIntent, CAPTURE_PHOTO)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An empty grant array means the request was interrupted, so the photo is not retried; any
        // denial also ends the flow.
        if (requestCode == CAMERA_PERMISSION && grantResults.isNotEmpty() &&
            grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        ) takePhoto()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled capture, or any other request code, leaves the list as it is.
        if (requestCode != CAPTURE_PHOTO || resultCode != Activity.RESULT_OK) return
        // With no photo URI there is no navigation; otherwise the URI goes to the enroll form as
        // JSON-encoded UriData together with the collection and date.
        VehicleImageRequestContinuation(this).photoUri()?.let { uri ->
            findNavController().navigate(
                VehicleListFragmentDirections.createAction(
                    collectionId, null, Json.encodeToString(UriData(uri.toString(), false)), selectedDate, null
                )
            )
        }
    }

    /** Opens the CCTV snapshot of the configuration's camera, whose plate is then detected. */
    private fun openCctv() {
        val config = vmActivityViewModel.getCollectionConfig() ?: return
        val url = config.cctvUrl ?: return
        // The whole configuration is passed as JSON so the dialog receives it together with the
        // URL.
        findNavController().navigate(
            R.id.action_vehicleListFragment_to_dialogUrlLoad,
            bundleOf(
                "url" to url,
                "collectionId" to collectionId,
                "selectedDate" to selectedDate,
                "configData" to Json.encodeToString(config)
            )
        )
    }

    private val itemListener = object : VehicleListAdapter.OnItemInteractionListener {
        override fun onItemClick(position: Int, data: VehiclePresentationData) {
            // The tapped vehicle is passed as a JSON string, along with the collection and date.
            findNavController().navigate(
                R.id.action_vehicleListFragment_to_vehicleProfileFragment,
                bundleOf(
                    "collectionId" to collectionId,
                    "vehicle" to Json.encodeToString(data),
                    "selectedDate" to selectedDate
                )
            )
        }

        // A long press is not consumed, so it does nothing more than a press.
        override fun onItemLongClick(view: View, position: Int, data: VehiclePresentationData) = false
    }

    companion object {
        /**
         * Request codes only tell this fragment's camera result and permission result apart from
         * others.
         */
        private const val CAPTURE_PHOTO = 425
        private const val CAMERA_PERMISSION = 3
    }
}
