/*
 * Drives the vehicle screens of HomeActivity under Robolectric against TestSupport's stub server,
 * acting on views and checking the result both on screen and through the API. Each test starts
 * with openList, which signs in, creates a "vehicles" and a "staff" collection with one driver,
 * runs the caller's block to add vehicles, then builds Home and opens the vehicle list. The
 * lateinit fields home, nav, cid, staffId and driverId are set there, so every other helper works
 * only after openList. Activities started for a result (the camera, the member search) are
 * answered through the shadow activity by answer, after camera has registered a capture activity
 * and granted permissions. waitFor and at poll until the destination and text expected are
 * reached.
 */
package com.obveren.attendance.vehicles

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.home.state.HomeActivityViewModel
import app.network.Resource
import app.vehicle.enroll.VehicleEnrollViewModel
import app.vehicle.listing.VehicleListAdapter
import dialog.cctv.UrlLoadViewModel
import app.attendance.collection.CollectionCreateRequest
import app.attendance.collection.MemberCreateData
import app.network.ApiCall
import com.obveren.attendance.AppTest
import com.obveren.attendance.R
import com.obveren.attendance.SearchMemberData
import com.obveren.attendance.TestSupport
import com.obveren.attendance.TestSupport.findText
import com.obveren.attendance.TestSupport.waitFor
import androidx.core.content.FileProvider
import com.obveren.attendance.activities.home.HomeActivity
import com.obveren.attendance.fragments.vehicles.enroll.VehicleEnrollFragment
import com.obveren.attendance.fragments.vehicles.listing.VehicleListFragment
import com.obveren.attendance.fragments.vehicles.profile.VehicleProfileFragment
import com.obveren.attendance.utils.currentDate
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VehiclesTest : AppTest() {
    /**
     * Set by openList; current, at, openRow, answer and the tests all read home and nav, so none
     * of them can run before it.
     */
    private lateinit var home: HomeActivity
    private lateinit var nav: NavController
    /**
     * Id of the "vehicles" collection: addVehicle creates into it, and the tests read the saved
     * vehicles back from it.
     */
    private lateinit var cid: String
    private lateinit var driverId: String
    private lateinit var staffId: String
    /**
     * A getter, so each use goes through ApiCall.service() at that moment, after signIn has run.
     */
    private val api get() = ApiCall.service()
    /**
     * Image bytes served both as the photo part addVehicle uploads and as the file answer writes
     * in place of a camera capture.
     */
    private val png = Base64.decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT
    )

    /** A kiosk login with a "vehicles" collection and a driver in "staff"; Home opens on the vehicle list. */
    private fun openList(email: String, config: String? = null, vehicles: () -> Unit = {}) {
        // Sign-in comes first, so the API calls below follow this login.
        TestSupport.signIn(email)
        // Set before Home is built, so the configuration Home loads already holds it; changing it
        // later needs loadConfigurations, as in cctvFailuresCloseTheDialogWithAMessage.
        config?.let { TestSupport.server.setConfig(email, it) }
        runBlocking {
            api.createCollection(CollectionCreateRequest("vehicles", null))
            api.createCollection(CollectionCreateRequest("staff", null))
            // The ids are looked up by name in today's collections rather than taken from the
            // create replies; first throws if a name is missing, failing the test.
            val collections = api.getCollections(currentDate()).data!!
            cid = collections.first { it.collectionName == "vehicles" }.collectionId!!
            staffId = collections.first { it.collectionName == "staff" }.collectionId!!
            api.addMember(staffId, MemberCreateData("Dana Driver", "D1", "dana@example.com", "5550100"))
            // Dana is the only member of "staff" at this point, so first() is her;
            // editTakesPhotoAndKeepsThePickedDriver adds a second member later and finds him by
            // name.
            driverId = api.getMembers(staffId, currentDate(), null).data!!.first().memberId
        }
        // Runs after cid, staffId and driverId are set, so addVehicle can use them, and before
        // Home is built, so the list's first load already includes the added vehicles.
        vehicles()
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        nav = home.findNavController(R.id.homeNavHost)
        nav.navigate(R.id.vehicleListFragment, bundleOf("collectionId" to cid, "collectionName" to "vehicles"))
        // current returns null until the list fragment is added, so the check also covers the
        // fragment not existing yet.
        waitFor("the vehicle list") { current<VehicleListFragment>()?.view?.isShown == true }
    }

    /**
     * The driver default is read at call time, so it is the driverId of this test; passing null
     * sends no "associate" field. Returns the server's vehicleId, failing on !! when the reply has
     * no data.
     */
    private fun addVehicle(plate: String, withPhoto: Boolean = true, driver: String? = driverId): String = runBlocking {
        val fields = hashMapOf<String?, RequestBody?>("plateNumber" to plate.toRequestBody())
        driver?.let { fields["associate"] = it.toRequestBody() }
        // Without a photo no image part is sent, giving a vehicle that profileTakesPhotoAndDeletes
        // and the row test need without one.
        val photo = if (withPhoto) MultipartBody.Part.createFormData("image", "car.png", png.toRequestBody("image/png".toMediaType())) else null
        api.createVehicle(photo, cid, fields).data!!.vehicleId
    }

    /**
     * The last fragment of type T in the nav host's child manager, or null when there is none.
     */
    private inline fun <reified T : Fragment> current(): T? =
        (home.supportFragmentManager.findFragmentById(R.id.homeNavHost) as NavHostFragment)
            .childFragmentManager.fragments.filterIsInstance<T>().lastOrNull()

    /**
     * Destination and text are checked in the same poll: the destination id can change before the
     * screen has shown its data.
     */
    private fun at(destination: Int, what: String, text: String? = null) = waitFor(what) {
        nav.currentDestination?.id == destination && (text == null || home.findText(text) != null)
    }

    /**
     * Clicks the plate text's parent, i.e. the row view holding it, then waits for that plate's
     * profile.
     */
    private fun openRow(plate: String) {
        waitFor("the row of $plate") { home.findText(plate) != null }
        (home.findText(plate)!!.parent as View).performClick()
        at(R.id.vehicleProfileFragment, "the profile of $plate", plate)
    }

    /** A camera app, and the permissions the photo buttons ask for. */
    private fun camera() {
        // Registered with CATEGORY_DEFAULT so an implicit ACTION_IMAGE_CAPTURE intent resolves to
        // it; addActivityIfNotPresent lets a second camera() call in one test pass.
        val capture = ComponentName("com.example.camera", "com.example.camera.Capture")
        shadowOf(home.packageManager).addActivityIfNotPresent(capture)
        shadowOf(home.packageManager).addIntentFilterForActivity(
            capture, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) }
        )
        // With both permissions already granted, a photo button goes straight on to starting the
        // capture.
        shadowOf(home.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // FileProvider keeps the roots it read in a static cache, which still holds an earlier
        // test's files directory.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Answers the activity the screen started for a result, after the camera wrote its photo. */
    private fun answer(photoPath: () -> String? = { null }, data: Intent? = null) {
        // The next activity the screen started for a result; its intent is what receiveResult
        // below answers.
        val started = shadowOf(home).nextStartedActivityForResult
        // The path is asked for only here, after the click that made the screen choose it; with
        // the default null nothing is written, which profileTakesPhotoAndDeletes uses as an empty
        // capture.
        photoPath()?.let { File(it).writeBytes(png) }
        // Always RESULT_OK: the camera case passes no data, the member search passes the picked
        // member in data.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, data)
    }

    /**
     * which is a DialogInterface.BUTTON_* constant; the cast fails the test if the latest dialog
     * is not an AppCompat AlertDialog.
     */
    private fun clickDialogButton(which: Int) {
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(which).performClick()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** J26: the vehicles of the date are listed with their clock-in time; a tap opens the profile. */
    @Test
    fun listShowsTheDaysVehiclesAndOpensAProfile() {
        openList("list@example.com") {
            val id = addVehicle("ABC1234")
            // Clock-in stamped at 08:05 on today's date; the list is then checked only for the
            // minutes, ":05 ".
            runBlocking { api.postVehicleAttendance(cid, id, com.obveren.attendance.VehicleAttendancePost(currentDate(), "${currentDate()}T08:05:00.000Z")) }
        }
        waitFor("the clock-in time") { home.findText("ABC1234") != null && home.findText(":05 ") != null }
        openRow("ABC1234")
        assertTrue(home.findText("Dana Driver") != null && home.findText("Clock In") != null)
        // Once clocked in, the profile's attendance button offers Clock Out.
        assertEquals("Clock Out", current<VehicleProfileFragment>()!!.view!!.findViewById<android.widget.Button>(R.id.buttonAttendance).text)
    }

    /** J27: photo from the list, plate and a driver picked in SearchActivity -> created -> profile; edit patches it. */
    @Test
    fun enrollCreatesVehicleAndEditChangesIt() {
        openList("enroll@example.com", """{"editEnabled":true}""")
        waitFor("the empty list") { home.findText("There are no vehicles") != null }
        camera()
        home.findViewById<View>(R.id.fabAddVehicle).performClick()
        // The list's view model holds the path the capture was offered; the image is written there
        // before the result arrives, and the enroll form opens with it.
        answer({ current<VehicleListFragment>()!!.viewModel.imagePath })
        at(R.id.vehicleEnrollFragment, "the enroll form")
        val form = current<VehicleEnrollFragment>()!!.view!!
        form.findViewById<android.widget.EditText>(R.id.editTextPlate).setText("XY 98765")
        // The click wrapper over the driver field starts the member search; the answer carries a
        // SearchMemberData as JSON under the extra key the form reads.
        form.findViewById<View>(R.id.viewClickWrapper).performClick()
        val driver = SearchMemberData(driverId, "staff", "Dana Driver", "5550100", null)
        answer(data = Intent().putExtra("com.obveren.attendance.KEY_MEMBER_DATA", Json.encodeToString(driver)))
        assertEquals("Dana Driver", form.findViewById<android.widget.EditText>(R.id.editTextDriver).text.toString())
        form.findViewById<View>(R.id.layoutButton).performClick()
        at(R.id.vehicleProfileFragment, "the new vehicle's profile", "XY 98765")
        assertTrue(home.findText("Dana Driver") != null)
        // The list, not the enroll form, sits under the new profile, so going back from it returns
        // to the list.
        assertEquals(R.id.vehicleListFragment, nav.previousBackStackEntry?.destination?.id)

        // Visible because openList set editEnabled for this login.
        assertTrue(home.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_profile_edit).isVisible)
        shadowOf(home).clickMenuItem(R.id.menu_profile_edit)
        at(R.id.vehicleEnrollFragment, "the edit form")
        current<VehicleEnrollFragment>()!!.view!!.apply {
            assertEquals("XY 98765", findViewById<android.widget.EditText>(R.id.editTextPlate).text.toString())
            findViewById<android.widget.EditText>(R.id.editTextPlate).setText("XY 11111")
            findViewById<View>(R.id.layoutButton).performClick()
        }
        at(R.id.vehicleProfileFragment, "the edited profile", "XY 11111")
        // single() also fails if the edit created a second vehicle instead of changing the first.
        val saved = runBlocking { api.getVehicleMembers(cid, currentDate()).data!!.single() }
        // Plate and driver compared as one pair: the new plate is saved and the driver picked at
        // enroll is kept.
        assertEquals("XY 11111" to driverId, saved.plateNumber to saved.associates!!.single().memberId)
    }

    /** J28: the profile clocks the vehicle in, then out, each time back to the list. */
    @Test
    fun profileClocksInThenOut() {
        openList("clock@example.com") { addVehicle("CLK2020") }
        openRow("CLK2020")
        // The vehicle has no attendance yet, so this first click clocks it in.
        home.findViewById<View>(R.id.buttonAttendance).performClick()
        at(R.id.vehicleListFragment, "back to the list after clock-in")
        assertEquals("Clock-in successful!", toast())
        openRow("CLK2020")
        val button = current<VehicleProfileFragment>()!!.view!!.findViewById<android.widget.Button>(R.id.buttonAttendance)
        assertEquals("Clock Out", button.text)
        button.performClick()
        at(R.id.vehicleListFragment, "back to the list after clock-out")
        assertEquals("Clock-out successful!", toast())
        // Both times are set on the one vehicle's attendance for today.
        val attendance = runBlocking { api.getVehicleMembers(cid, currentDate()).data!!.single().attendance!! }
        assertTrue(attendance.clockInTime != null && attendance.clockOutTime != null)
    }

    /** J28: a vehicle without a photo gets one from the camera (its driver kept); delete, hidden on this screen, still deletes. */
    @Test
    fun profileTakesPhotoAndDeletes() {
        openList("photo@example.com") { addVehicle("PHO3030", withPhoto = false) }
        openRow("PHO3030")
        camera()
        // A capture the camera left empty cannot be decoded: reported, and the profile stays.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        home.findViewById<View>(R.id.fabPhoto).performClick()
        answer()
        waitFor("the empty capture reported") { toast() == "Error: invalid image" }
        home.findViewById<View>(R.id.fabPhoto).performClick()
        // This time the image is written to the path the profile's view model offered.
        answer({ current<VehicleProfileFragment>()!!.viewModel.photoPath })
        // fabPhoto is hidden once the vehicle has a photo, which marks the upload done.
        waitFor("the uploaded photo") { !home.findViewById<View>(R.id.fabPhoto).isShown }
        val saved = runBlocking { api.getVehicleMembers(cid, currentDate()).data!!.single() }
        // The stored photo path and the unchanged associate show the upload left the driver in
        // place.
        assertTrue(saved.photoUrl!!.startsWith("/photos/") && saved.associates!!.single().memberId == driverId)

        assertFalse(home.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_profile_delete).isVisible)
        // clickMenuItem dispatches the item by id even though the menu hides it.
        shadowOf(home).clickMenuItem(R.id.menu_profile_delete)
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        at(R.id.vehicleListFragment, "the list after deleting", "There are no vehicles")
        assertEquals("PHO3030 deleted!", toast())
    }

    /** J29: the CCTV snapshot's plate opens the known vehicle, enrolls a new one, or is reported (480). */
    @Test
    fun cctvSnapshotOpensProfileOrEnrollOrReportsNoPlate() {
        // cctvUrl points at the stub's snapshot address; each plate below is set on the server
        // before the button is pressed.
        openList("cctv@example.com", """{"cctvUrl":"${TestSupport.server.snapshotUrl()}","plateDetectionFlow":"auto"}""") {
            addVehicle("CAM4040")
        }
        waitFor("the CCTV button") { home.findViewById<View>(R.id.fabCctv).isShown }
        // Given with a space, yet the test expects it to reach the stored CAM4040.
        TestSupport.server.setSnapshotPlate("CAM 4040")
        home.findViewById<View>(R.id.fabCctv).performClick()
        at(R.id.vehicleProfileFragment, "the snapshot vehicle's profile", "CAM4040")

        // After going back, the CCTV button is waited for again before the next press.
        nav.popBackStack()
        TestSupport.server.setSnapshotPlate("NEW777")
        waitFor("the CCTV button again") { home.findViewById<View>(R.id.fabCctv)?.isShown == true }
        home.findViewById<View>(R.id.fabCctv).performClick()
        at(R.id.vehicleEnrollFragment, "the enroll form for the new plate")
        // The enroll form opens with the snapshot's plate already filled in.
        assertEquals("NEW777", current<VehicleEnrollFragment>()!!.view!!.findViewById<android.widget.EditText>(R.id.editTextPlate).text.toString())

        nav.popBackStack()
        // null leaves the next snapshot without a plate.
        TestSupport.server.setSnapshotPlate(null)
        waitFor("the CCTV button once more") { home.findViewById<View>(R.id.fabCctv)?.isShown == true }
        home.findViewById<View>(R.id.fabCctv).performClick()
        waitFor("the 480 message") { toast() == home.getString(R.string.number_plate_not_recognized) }
        at(R.id.vehicleListFragment, "the list after the dialog closed")
    }

    /** J26 rows: a row bound anew to a vehicle without a photo drops the earlier photo; a tap or long press on a removed row does nothing. */
    @Test
    fun listRowsDropAnEarlierPhotoAndIgnoreRemovedRows() {
        // Both vehicles are created before Home starts; only PIC1111 has a photo.
        openList("rows@example.com") { addVehicle("PIC1111"); addVehicle("NOP2222", withPhoto = false) }
        waitFor("both rows") { home.findText("PIC1111") != null && home.findText("NOP2222") != null }
        val list = home.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = list.adapter as VehicleListAdapter
        val row = list.findContainingViewHolder(home.findText("PIC1111")!!) as VehicleListAdapter.VehicleViewHolder
        // The photo loads asynchronously, so the test waits until the row holds a bitmap.
        waitFor("the row's photo") { row.profileView.drawable is BitmapDrawable }
        // Binds the same holder directly to NOP2222's position, as recycling would; the bitmap
        // from PIC1111 must not stay on it.
        adapter.onBindViewHolder(row, adapter.currentList.indexOfFirst { it.plateNumber == "NOP2222" })
        assertFalse(row.profileView.drawable is BitmapDrawable)

        // submitList diffs asynchronously, hence the wait for currentList to empty.
        adapter.submitList(emptyList())
        waitFor("the emptied list") { adapter.currentList.isEmpty() }
        // The click on a row whose item is gone must not navigate, as the destination check at the
        // end shows.
        row.itemView.performClick()
        // The row's own long-press listener; the view, no longer in the list, has no context menu to fall back on.
        assertFalse(shadowOf(row.itemView).onLongClickListener.onLongClick(row.itemView))
        assertEquals(R.id.vehicleListFragment, nav.currentDestination?.id)
    }

    /** J27 edit: a driver picked before viewing the new photo is the one saved. */
    @Test
    fun editTakesPhotoAndKeepsThePickedDriver() {
        // Assigned inside openList's block, which runs before the rest of the test reads it.
        var otherId = ""
        openList("driver@example.com", """{"editEnabled":true}""") {
            addVehicle("DRV8080")
            // Looked up by name, since "staff" now has two members.
            otherId = runBlocking {
                api.addMember(staffId, MemberCreateData("Eli Other", "E2", "eli@example.com", "5550101"))
                api.getMembers(staffId, currentDate(), null).data!!.first { it.name == "Eli Other" }.memberId
            }
        }
        openRow("DRV8080")
        shadowOf(home).clickMenuItem(R.id.menu_profile_edit)
        at(R.id.vehicleEnrollFragment, "the edit form")
        val edit = current<VehicleEnrollFragment>()!!
        camera()
        edit.view!!.findViewById<View>(R.id.fabPhoto).performClick()
        // ViewModelProvider(edit) gives the enroll fragment's own view model, whose lastPhotoUri
        // path is where the capture is expected.
        answer({ ViewModelProvider(edit)[VehicleEnrollViewModel::class.java].lastPhotoUri!!.path })
        edit.view!!.findViewById<View>(R.id.viewClickWrapper).performClick()
        val other = SearchMemberData(otherId, "staff", "Eli Other", "5550101", null)
        answer(data = Intent().putExtra("com.obveren.attendance.KEY_MEMBER_DATA", Json.encodeToString(other)))
        // Opens the photo view; the form must still hold the driver picked before it when it comes
        // back.
        edit.view!!.findViewById<View>(R.id.cardStudentProfile).performClick()
        // Any destination other than the form counts, as only leaving and returning matters here.
        waitFor("the photo view") { nav.currentDestination?.id != R.id.vehicleEnrollFragment }
        nav.popBackStack()
        at(R.id.vehicleEnrollFragment, "the edit form again")
        assertEquals("Eli Other", edit.view!!.findViewById<android.widget.EditText>(R.id.editTextDriver).text.toString())
        edit.view!!.findViewById<View>(R.id.layoutButton).performClick()
        at(R.id.vehicleProfileFragment, "the edited profile", "Eli Other")
        val saved = runBlocking { api.getVehicleMembers(cid, currentDate()).data!!.single() }
        assertEquals(otherId, saved.associates!!.single().memberId)
    }

    /** J29 failures: a snapshot address that answers an error, or a vehicle gone before its profile loads, close the dialog with a message. */
    @Test
    fun cctvFailuresCloseTheDialogWithAMessage() {
        var gone = ""
        // A path the stub server does not serve, so downloading the snapshot fails.
        openList("cctvfail@example.com", """{"cctvUrl":"${TestSupport.server.url()}cctv/missing.png"}""") { gone = addVehicle("GON1010") }
        waitFor("the CCTV button") { home.findViewById<View>(R.id.fabCctv).isShown }
        home.findViewById<View>(R.id.fabCctv).performClick()
        waitFor("the download message") { toast() == "Please check your internet connection and try again." }
        at(R.id.vehicleListFragment, "the list after the failed download")

        // The address is changed on the server, then Home's configuration is reloaded and waited
        // for before the next press.
        TestSupport.server.setConfig("cctvfail@example.com", """{"cctvUrl":"${TestSupport.server.snapshotUrl()}"}""")
        TestSupport.server.setSnapshotPlate("GON1010")
        val homeModel = ViewModelProvider(home)[HomeActivityViewModel::class.java]
        homeModel.loadConfigurations()
        waitFor("the snapshot address") { homeModel.getCollectionConfig()?.cctvUrl == TestSupport.server.snapshotUrl() }
        // The vehicle is deleted once the search has found it, before its profile is asked for.
        (home.supportFragmentManager.findFragmentById(R.id.homeNavHost) as NavHostFragment).childFragmentManager
            .registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
                // Registered on the nav host's child manager, not recursively; every
                // DialogFragment created there gets an observer on its UrlLoadViewModel results.
                override fun onFragmentPreCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
                    if (f is DialogFragment) ViewModelProvider(f)[UrlLoadViewModel::class.java].results.observeForever {
                        // runBlocking finishes the delete inside the observer, before the profile
                        // can be fetched.
                        if (it is Resource.ResourceSuccess) runBlocking { api.deleteVehicle(cid, gone) }
                    }
                }
            }, false)
        home.findViewById<View>(R.id.fabCctv).performClick()
        waitFor("the vehicle-gone message") { toast() == "Something went wrong. Please try again." }
        at(R.id.vehicleListFragment, "the list after the dialog closed")
    }

    /** J27 rules: a plate needs 4 characters, a plate the collection has is refused (470); leaving with an unsaved change asks to discard it. */
    @Test
    fun enrollRefusesShortOrRepeatedPlateAndAsksBeforeDiscarding() {
        // DUP6060 gives the plate the edit will collide with.
        openList("rules@example.com", """{"editEnabled":true}""") { addVehicle("RUL5050"); addVehicle("DUP6060") }
        openRow("RUL5050")
        shadowOf(home).clickMenuItem(R.id.menu_profile_edit)
        at(R.id.vehicleEnrollFragment, "the edit form")
        val form = current<VehicleEnrollFragment>()!!.view!!
        // Three characters, refused in the form with a toast before anything is sent.
        form.findViewById<android.widget.EditText>(R.id.editTextPlate).setText("RU5")
        form.findViewById<View>(R.id.layoutButton).performClick()
        assertEquals("plate number must be 4 characters long!!", toast())
        // Differs from DUP6060 only in case and a space, yet the server refuses it as a repeat.
        form.findViewById<android.widget.EditText>(R.id.editTextPlate).setText("dup 6060")
        form.findViewById<View>(R.id.layoutButton).performClick()
        waitFor("the 470 message") { toast() == "Vehicle already exist" }
        // Back with an unsaved change asks first; the positive button discards it and returns to
        // the profile as it was.
        home.onBackPressedDispatcher.onBackPressed()
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        at(R.id.vehicleProfileFragment, "the unchanged profile", "RUL5050")
    }
}
