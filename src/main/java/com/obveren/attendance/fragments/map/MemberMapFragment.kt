/*
 * Shows members' clock-in or clock-out positions as markers on a Google map, and a radio group
 * switches between the two member lists held by the view model. The map lives in a child
 * SupportMapFragment. Once onMapReady stores it, showMembersOnMap clears and redraws the markers
 * and positions the camera. firstTimeFlag carries state between redraws, marker clicks and map
 * clicks, and decides whether to zoom, pan, fit bounds or reopen the selected marker's info
 * window. For individual logins, tapping an info window opens the profile screen with that member
 * encoded as JSON.
 */
package com.obveren.attendance.fragments.map

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import app.attendance.collection.LoginResponse
import app.attendance.collection.LoginType
import com.obveren.attendance.MemberDataV2
import com.obveren.attendance.R
import com.obveren.attendance.utils.show
import com.obveren.attendance.utils.toDisplayTime
import com.obveren.attendance.utils.showToast as toast
import com.obveren.attendance.utils.DelegatingFactory as BaseViewModelFactory
import com.obveren.attendance.utils.isNull
import g.a.a.attendance.map.ClockType
import g.a.a.attendance.map.MemberMapFragmentArgs
import g.a.a.attendance.map.MemberMapFragmentDirections
import g.a.a.attendance.map.MemberMapViewModel
import kotlin.math.max
import kotlin.math.min
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class MemberMapFragment : Fragment(), OnMapReadyCallback,
    GoogleMap.OnMarkerClickListener,
    GoogleMap.OnInfoWindowClickListener {
    private var rootView: View? = null
    /**
     * Created in onCreate before any view exists, so onCreateView and the map callbacks can read
     * it without null checks.
     */
    lateinit var viewModel: MemberMapViewModel
    private val navArgs: MemberMapFragmentArgs by navArgs()
    /**
     * Set only in onMapReady. Code that can run earlier, such as the radio listener, must check
     * isInitialized first.
     */
    private lateinit var googleMap: GoogleMap

    // "first_time@@@" until the camera has been positioned once; afterwards the title of the selected marker, or null
    private var firstTimeFlag: String? = "first_time@@@"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider keeps the view model across configuration changes, so the factory
        // lambda, and its read of navArgs.geoMemberData, runs only when no instance is stored yet.
        viewModel = ViewModelProvider(this, BaseViewModelFactory { MemberMapViewModel(navArgs.geoMemberData) })
            .get(MemberMapViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated view is cached in rootView. Later calls reuse it and keep the existing map
        // and listeners instead of inflating a second copy.
        if (rootView.isNull()) {
            rootView = layoutInflater.inflate(R.layout.member_map_fragment, container, false)
            val radioGroup: RadioGroup? = rootView?.findViewById(R.id.radioGroup)
            radioGroup?.setOnCheckedChangeListener { _, checkedId ->
                if (checkedId != R.id.radioClockIn) {
                    // Any checked id other than radioClockIn selects the clock-out list. Without
                    // the isInitialized guard, reading the lateinit googleMap before onMapReady
                    // would throw.
                    if (!this::googleMap.isInitialized) toast("Map is not ready yet")
                    else showMembersOnMap(viewModel.membersWithClockOutLocation, ClockType.CLOCK_OUT)
                } else {
                    if (!this::googleMap.isInitialized) toast("Map is not ready yet")
                    else showMembersOnMap(viewModel.membersWithLocation, ClockType.CLOCK_IN)
                }
            }
            // The map is added as a child fragment, and getMapAsync later calls onMapReady on this
            // fragment.
            val mapFragment = SupportMapFragment.newInstance()
            childFragmentManager.commit {
                replace(R.id.mapContainer, mapFragment, "mapFragment")
            }
            mapFragment.getMapAsync(this)
            Log.d(TAG, "CREATED")
        } else {
            (rootView?.parent as? ViewGroup)?.removeView(rootView)
        }

        // In the else branch, the cached view is first detached from its old parent, because
        // adding a view that still has a parent throws IllegalStateException.
        return rootView
    }

    private fun showMembersOnMap(
        listOfMembers: List<MemberDataV2>,
        clockType: ClockType
    ): LatLngBounds? {
        // Every call wipes all markers first, so switching lists never leaves markers from the
        // other list behind.
        googleMap.clear()
        if (listOfMembers.isEmpty()) {
            return null
        }

        if (listOfMembers.size == 1) {
            val member = listOfMembers.first()
            val latlng = if (clockType == ClockType.CLOCK_IN) {
                // Latitude comes from the last element of geoIn and longitude from the first. The
                // !! operators throw if attendance or geoIn is null.
                LatLng(
                    member.attendance?.geoIn!!.last(),
                    member.attendance!!.geoIn!!.first()
                )
            } else {
                LatLng(
                    member.attendance?.geoOut!!.last(),
                    member.attendance!!.geoOut!!.first()
                )
            }
            val formattedTime = if (clockType == ClockType.CLOCK_IN) {
                member.attendance!!.clockInTime.toDisplayTime()
            } else {
                member.attendance!!.clockOutTime.toDisplayTime()
            }

            val marker = googleMap.addMarker(
                MarkerOptions()
                    .position(latlng)
                    .title(member.name)
                    .snippet(formattedTime)
                    .icon(BitmapDescriptorFactory.defaultMarker())
            )
            // A matching title means this member's marker was tapped. The info window is reopened,
            // and the camera then moves to the marker without animation.
            if (member.name == firstTimeFlag) {
                marker?.showInfoWindow()
            } else if (firstTimeFlag != null) {
                // On the first positioning the camera zooms to level 15 and the flag is cleared.
                // After that, a non-null flag that matches no member only pans the camera to the
                // marker.
                if (firstTimeFlag == "first_time@@@") {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15.0f))
                    firstTimeFlag = null
                } else googleMap.animateCamera(CameraUpdateFactory.newLatLng(latlng))
                return null
            }
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latlng))
            return null
        } else {
            // Latitudes start at opposite infinities so that min and max take the first point's
            // value. Longitudes use NaN to mark that no point has been seen yet.
            var minLatitude = Double.POSITIVE_INFINITY
            var maxLatitude = Double.NEGATIVE_INFINITY
            var minLongitude = Double.NaN
            var maxLongitude = Double.NaN
            var shouldIncludePoint = true

            for (member in listOfMembers) {
                val latlng = if (clockType == ClockType.CLOCK_IN) {
                    LatLng(
                        member.attendance?.geoIn!!.last(),
                        member.attendance!!.geoIn!!.first()
                    )
                } else {
                    LatLng(
                        member.attendance?.geoOut!!.last(),
                        member.attendance!!.geoOut!!.first()
                    )
                }
                minLatitude = min(minLatitude, latlng.latitude)
                maxLatitude = max(maxLatitude, latlng.latitude)
                val longitude = latlng.longitude
                if (minLongitude.isNaN()) {
                    minLongitude = longitude
                    maxLongitude = longitude
                } else if ((minLongitude <= maxLongitude && minLongitude <= longitude && longitude <= maxLongitude)
                    || (minLongitude > maxLongitude && (minLongitude <= longitude || longitude <= maxLongitude))
                ) {
                    // already inside the longitude range
                } else {
                    // widen the range on the side that needs the smaller wrap-around distance
                    if ((minLongitude - longitude + 360.0) % 360.0 < (longitude - maxLongitude + 360.0) % 360.0) {
                        minLongitude = longitude
                    } else {
                        maxLongitude = longitude
                    }
                }
                val formattedTime = if (clockType == ClockType.CLOCK_IN) {
                    member.attendance!!.clockInTime.toDisplayTime()
                } else {
                    member.attendance!!.clockOutTime.toDisplayTime()
                }

                val marker = googleMap.addMarker(
                    MarkerOptions()
                        .position(latlng)
                        .title(member.name)
                        .snippet(formattedTime)
                        .icon(BitmapDescriptorFactory.defaultMarker())
                )
                // Reopens the info window of the marker the user last tapped, so it stays visible
                // after a redraw.
                if (member.name == firstTimeFlag) {
                    marker?.showInfoWindow()
                    shouldIncludePoint = false
                }
            }
            require(!minLongitude.isNaN()) { "no included points" }
            val bounds = LatLngBounds(
                LatLng(minLatitude, minLongitude),
                LatLng(maxLatitude, maxLongitude)
            )
            // When a selected marker was found, the camera is left alone and the bounds are
            // returned. Only onMapReady uses that result, animating to it with padding 50.
            if (!shouldIncludePoint) return bounds
            if (firstTimeFlag == "first_time@@@") {
                // The 100-pixel padding keeps edge markers clear of the map border. The first fit
                // is animated and clears the flag, while later redraws jump without animation.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
                firstTimeFlag = null
                return null
            }
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
            return null
        }

    }

    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        googleMap.uiSettings.isMapToolbarEnabled = false
        googleMap.uiSettings.isMyLocationButtonEnabled = false
        googleMap.mapType = GoogleMap.MAP_TYPE_HYBRID
        // Tapping empty map clears the selection, so the next redraw moves the camera instead of
        // reopening an info window.
        googleMap.setOnMapClickListener {
            firstTimeFlag = null
        }
        googleMap.setOnMarkerClickListener(this)
        val context = requireContext()
        val sharedPreferences = context.getSharedPreferences(
            context.getString(R.string.pref_key_login),
            Context.MODE_PRIVATE
        )
        // Login data is rebuilt from the login preferences file, with missing id, token and mode
        // entries read as empty strings. Only the type decides whether info-window taps are
        // handled.
        val loginData = LoginResponse(
            sharedPreferences.getString(context.getString(R.string.pref_key_login_id), "") ?: "",
            sharedPreferences.getString(context.getString(R.string.pref_key_login_token), "") ?: "",
            sharedPreferences.getString(context.getString(R.string.pref_key_login_type), ""),
            sharedPreferences.getString(context.getString(R.string.pref_key_login_mode), "") ?: ""
        )
        if (loginData.getLoginType() == LoginType.INDIVIDUAL)
            googleMap.setOnInfoWindowClickListener(this)
        // The clock-in/clock-out selector is revealed only once the map exists, and the first view
        // drawn is the clock-in list.
        rootView?.findViewById<RadioGroup>(R.id.radioGroup)?.show()
        val memberLocationBounds =
            showMembersOnMap(viewModel.membersWithLocation, ClockType.CLOCK_IN)
        memberLocationBounds?.let { bounds ->
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50))
        }
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        // The tapped marker's title is stored so later redraws reopen its info window. Returning
        // false keeps the map's default behaviour of centring on the marker and showing its info
        // window.
        firstTimeFlag = marker.title.toString()
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "DESTROYED")
    }

    override fun onInfoWindowClick(marker: Marker) {
        // Members are matched by name across the clock-in list and then the clock-out list. If two
        // members share a name, the first match wins, and a title with no match does nothing.
        listOf(viewModel.membersWithLocation, viewModel.membersWithClockOutLocation).asSequence().flatten()
            .find { it.name == marker.title }?.let {
                // Collection name is sent empty and attendance editing disabled, while collection
                // id, class id and date are passed through unchanged from this fragment's
                // arguments.
                findNavController().navigate(
                    MemberMapFragmentDirections.actionMemberMapFragmentToProfileFragment(
                        collectionId = navArgs.collectionId,
                        collectionName = "",
                        studentData = Json.encodeToString(it),
                        classId = navArgs.classId,
                        isAttendanceEnabled = false,
                        selectedDate = navArgs.selectedDate,
                        member = "nill"
                    )
                )
            }
    }

    companion object {
        private val TAG = MemberMapFragment::class.java.simpleName
    }

}
