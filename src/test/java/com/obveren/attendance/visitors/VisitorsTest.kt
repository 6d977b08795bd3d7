/*
 * Robolectric tests that drive the visitor screens of HomeActivity and SearchActivity against the
 * test server behind ApiCall.service(), and check both what the screens show and what the server
 * then stores. Each test signs in first. It seeds data through the same service calls the app
 * uses: collection() finds or creates a group, and visitor() or addMember adds people. home() then
 * opens HomeActivity at a navigation destination only after its configurations have loaded.
 * takePhoto() imitates a camera app by resolving the capture intent, writing a bitmap into the
 * file the app created and returning RESULT_OK, so photo paths run without real hardware.
 */
package com.obveren.attendance.visitors

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import app.attendance.collection.CollectionCreateRequest
import app.attendance.collection.MemberCreateData
import app.home.state.HomeActivityViewModel
import app.network.ApiCall
import app.network.Resource
import com.obveren.attendance.AppTest
import com.obveren.attendance.MemberDataV2
import com.obveren.attendance.R
import com.obveren.attendance.SearchMemberData
import com.obveren.attendance.TestSupport
import com.obveren.attendance.TestSupport.findText
import com.obveren.attendance.TestSupport.waitFor
import com.obveren.attendance.activities.home.HomeActivity
import com.obveren.attendance.activities.search.SearchActivity
import com.obveren.attendance.utils.currentDate
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class VisitorsTest : AppTest() {
    /**
     * Getter, so each use reads the current test's application context.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Polls until the most recent toast has exactly this text; a later toast with other text
     * replaces it and makes the wait fail.
     */
    private fun toast(text: String) = waitFor("the message \"$text\"") {
        ShadowToast.getTextOfLatestToast() == text
    }

    /** The id of the signed-in account's collection with this name; created when missing. */
    private fun collection(name: String): String = runBlocking {
        // Lists today's collections and matches on the exact name; a null data list counts as
        // empty.
        fun find() = runBlocking { ApiCall.service().getCollections(currentDate()).data.orEmpty() }
            .firstOrNull { it.collectionName == name }?.collectionId
        // The create call's response is ignored: the id is read back by listing again, and the !!
        // throws if the new collection still isn't listed.
        find() ?: ApiCall.service().createCollection(CollectionCreateRequest(name, null)).let { find()!! }
    }

    /** A visitor as the enroll form creates it: photo, name, phone and the date. */
    private fun visitor(collectionId: String, name: String, phone: String): MemberDataV2 = runBlocking {
        // The photo part is three bytes labelled image/jpeg under the form field "image", so it is
        // not a decodable picture.
        val photo = MultipartBody.Part.createFormData("image", "image.jpg", byteArrayOf(1, 2, 3).toRequestBody("image/jpeg".toMediaType()))
        val fields = hashMapOf<String?, RequestBody?>("name" to name.toRequestBody(), "mobileNumber" to phone.toRequestBody(),
            "date" to currentDate().toRequestBody())
        // The !! throws when the server answers without data, which fails the test at the seeding
        // step.
        ApiCall.service().createMember(photo, collectionId, fields).data!!
    }

    /**
     * Today's members of the collection; null data becomes an empty list, so single() elsewhere
     * also checks the count.
     */
    private fun visitors(collectionId: String) =
        runBlocking { ApiCall.service().getMembers(collectionId, currentDate(), true).data.orEmpty() }

    /** Home signed in as a kiosk, at the destination, opened once the configurations are loaded. */
    private fun home(destination: Int, args: Bundle): HomeActivity {
        // setup() drives the activity through create, start and resume before the view model is
        // read.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val configs = ViewModelProvider(home)[HomeActivityViewModel::class.java].configs
        // Navigation waits for the configurations, so the destination opens with them already
        // loaded.
        waitFor("the configurations") { configs.value is Resource.ResourceSuccess }
        home.nav().navigate(destination, args)
        return home
    }

    private fun Activity.nav() = findNavController(R.id.homeNavHost)

    /**
     * False, not a crash, when the controller has no current destination yet.
     */
    private fun Activity.at(destination: Int) = nav().currentDestination?.id == destination

    private fun Activity.list() = findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * Reads the layout's private listener by reflection and calls onRefresh() directly, which runs
     * the screen's reload without a drag gesture; if no listener is set, the cast of null throws.
     */
    private fun Activity.swipeRefresh() = findViewById<SwipeRefreshLayout>(R.id.swipeLayout).let {
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(it)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Taps the button that opens the camera; the camera app writes the photo (none: nothing) to the file it is given. */
    private fun takePhoto(home: Activity, button: Int, photo: Bitmap? = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)) {
        // FileProvider keeps the roots it read in a static cache; each test has its own storage.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Granting both permissions lets the app go straight to the capture intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Registering a resolver makes ACTION_IMAGE_CAPTURE resolvable, so the app can start it;
        // the package named "camera" only needs to satisfy resolution.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera"; applicationInfo = ApplicationInfo().apply { packageName = "camera" } }
        })
        home.findViewById<View>(button).performClick()
        // The capture request Robolectric recorded; nothing runs it, so the test plays the
        // camera's part itself.
        val request = shadowOf(home).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
        // The app creates the output file before starting the camera, so the newest file in
        // Pictures is taken as the target; an empty folder makes maxBy throw.
        val file = home.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.maxBy { it.lastModified() }
        // With photo null the stream is only opened and closed, leaving an empty file.
        file.outputStream().use { photo?.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The result intent carries no data, so the app must read back the file it handed out.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, Intent())
    }

    /**
     * Opens the phone search dialog from the list's search button, types the number and presses
     * search; it does not wait for the outcome.
     */
    private fun phoneSearch(home: Activity, phone: String) {
        waitFor("the list") { home.findViewById<View>(R.id.fabMemberSearch)?.isShown == true }
        home.findViewById<View>(R.id.fabMemberSearch).performClick()
        // Waits for both the destination and a showing dialog, because the destination can change
        // before the dialog is on screen.
        waitFor("the phone search") { home.at(R.id.newPickerDialog) && ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.editTextPhone).setText(phone)
        dialog.findViewById<Button>(R.id.buttonPhoneSearch).performClick()
    }

    /** J22: the day's visitors (empty message, swipe), a tap opens the profile; the phone search opens the profile or enroll. */
    @Test
    fun visitorListAndPhoneSearch() {
        TestSupport.signIn("visitor-list@example.com")
        val cid = collection("visitors")
        val home = home(R.id.visitorFragment, bundleOf("collectionId" to cid, "collectionName" to "visitors"))
        // The empty message is matched exactly, including its space and line break.
        waitFor("the empty message") { home.findText("There are no visitors \nToday.") != null }
        visitor(cid, "ann visitor", "5551234567")
        home.swipeRefresh()
        // The row is expected as "Ann visitor", with the first letter capitalised, while the
        // profile check below uses the stored "ann visitor".
        waitFor("the visitor") { home.list().findViewHolderForAdapterPosition(0) != null && home.findText("Ann visitor") != null }
        home.list().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor("the profile") { home.at(R.id.visitorProfileFragment) && home.findText("ann visitor") != null }
        home.nav().popBackStack()

        // Five digits give the length toast and keep the dialog open, so the same dialog is reused
        // for the full number.
        phoneSearch(home, "55512")
        toast("Phone number must be 10 digits long!")
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.editTextPhone).setText("5551234567")
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.buttonPhoneSearch).performClick()
        waitFor("the found visitor's profile") { home.at(R.id.visitorProfileFragment) && home.findText("ann visitor") != null }
        home.nav().popBackStack()

        // An unknown number leads to enroll with that number filled in and the field not
        // focusable.
        phoneSearch(home, "5559990000")
        waitFor("enroll") { home.at(R.id.visitorEnrollFragment) }
        val phone = home.findViewById<EditText>(R.id.editTextPhone)
        assertEquals("5559990000", phone.text.toString())
        assertFalse(phone.isFocusable)

        // A row tapped while it is being removed by a refresh does nothing.
        home.nav().popBackStack()
        // Back on the list, wait for the row again because the fragment's views were rebuilt.
        waitFor("the visitor") { home.at(R.id.visitorFragment) && home.list().findViewHolderForAdapterPosition(0) != null }
        // Keeps a reference to the row view so it can still be clicked after the refresh removes
        // it from the list.
        val row = home.list().findViewHolderForAdapterPosition(0)!!.itemView
        // single() also checks that the visitor is the only one before deleting it on the server.
        runBlocking { ApiCall.service().deleteMember(cid, visitors(cid).single().memberId) }
        home.swipeRefresh()
        waitFor("the empty message") { home.findText("There are no visitors \nToday.")?.isShown == true }
        // The click on the detached row must leave navigation on the list.
        row.performClick()
        assertTrue(home.at(R.id.visitorFragment))
    }

    /** J23: enroll takes a photo, a name and a phone, creates the visitor and opens its profile. */
    @Test
    fun enrollCreatesVisitorAndOpensProfile() {
        TestSupport.signIn("visitor-enroll@example.com")
        val cid = collection("visitors")
        // Enroll is opened directly, with no phone argument, so the phone field starts empty.
        val home = home(R.id.visitorEnrollFragment, bundleOf("collectionId" to cid, "selectedDate" to currentDate()))
        waitFor("the form") { home.findViewById<View>(R.id.layoutButton)?.isShown == true }
        assertEquals("", home.findViewById<EditText>(R.id.editTextPhone).text.toString())
        // Submitting with no photo is refused with a toast before any request is made.
        home.findViewById<View>(R.id.layoutButton).performClick()
        toast("Profile Photo required!!")

        // A capture the camera left empty cannot be decoded: reported, and the form stays usable.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        // With invalid image data disallowed, the empty file written by a null photo fails to
        // decode when the form is submitted.
        takePhoto(home, R.id.fabPhoto, null)
        home.findViewById<EditText>(R.id.editTextName).setText("Bob Visitor")
        home.findViewById<EditText>(R.id.editTextPhone).setText("5550002222")
        home.findViewById<View>(R.id.layoutButton).performClick()
        toast("Error: invalid image")
        // After the decode error the submit button stays enabled for a retry.
        assertTrue(home.findViewById<View>(R.id.layoutButton).isEnabled)

        // Name and phone from the failed attempt are still in the form; only a valid 8x8 photo is
        // added.
        takePhoto(home, R.id.fabPhoto)
        home.findViewById<View>(R.id.layoutButton).performClick()
        waitFor("the new visitor's profile") { home.at(R.id.visitorProfileFragment) && home.findText("Bob Visitor") != null }
        val bob = visitors(cid).single()
        assertEquals("5550002222", bob.mobile)
        // Checks that the server stored a photo path for the new visitor.
        assertTrue(bob.photoUrl!!.startsWith("/photos/"))
    }

    /** J24: clock in with the host picked in SearchActivity and a purpose, then clock out. */
    @Test
    fun visitorClocksInWithHostAndPurposeThenOut() {
        val email = "visitor-clock@example.com"
        TestSupport.signIn(email)
        // This account's configuration allows clock-in without a host, keeps host selection on and
        // enables two purpose options; it is set before home() loads configurations.
        TestSupport.server.setConfig(email, """{"allowClockInWithoutHost":true,"disableHostSelection":false,
            "purposeOfVisit":{"enabled":true,"options":["Meeting","Delivery"]}}""")
        val cid = collection("visitors")
        // The host is a member of the separate "staff" group, which is where SearchActivity finds
        // it.
        runBlocking { ApiCall.service().addMember(collection("staff"), MemberCreateData("Hannah Host", "", "", "5550001111")) }
        visitor(cid, "Ann Visitor", "5551234567")
        val home = home(R.id.visitorFragment, bundleOf("collectionId" to cid, "collectionName" to "visitors"))
        waitFor("the visitor") { home.list().findViewHolderForAdapterPosition(0) != null }
        home.list().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The button is looked up on each call because the profile's views are recreated on every
        // visit.
        val button = { home.findViewById<Button>(R.id.buttonAttendance) }
        waitFor("Clock In") { home.at(R.id.visitorProfileFragment) && button().isShown && button().text == "Clock In" }

        home.findViewById<View>(R.id.locationButton).performClick()
        val request = shadowOf(home).nextStartedActivityForResult
        // SearchActivity is built with the exact intent the app started, so whatever the app put
        // in it reaches the search screen.
        val search = Robolectric.buildActivity(SearchActivity::class.java, request.intent).setup().get()
        // A partial lower-case name is enough to find "Hannah Host".
        search.binding.searchInput.setText("hann")
        waitFor("the host found") { search.list().findViewHolderForAdapterPosition(0) != null }
        search.list().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Tapping a result sets the result and finishes SearchActivity.
        assertTrue(search.isFinishing)
        // Robolectric does not link the two activities, so the search result code and intent are
        // delivered to home by hand.
        shadowOf(home).receiveResult(request.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        assertEquals("Hannah Host", home.findViewById<EditText>(R.id.editTextMemberName).text.toString())
        // Calls the dropdown's listener for position 0, the first configured option "Meeting",
        // which is asserted on the server record below.
        home.findViewById<AutoCompleteTextView>(R.id.purposeDropdown).onItemClickListener.onItemClick(null, null, 0, 0)
        button().performClick()
        toast("Clock-in successful!")

        // After a successful clock-in the app returns to the visitor list.
        waitFor("the list") { home.at(R.id.visitorFragment) }
        home.swipeRefresh()
        // The list has to be refreshed before the row shows a clock-in time.
        waitFor("the clock-in time") { home.list().findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.textInTime)?.isShown == true }
        home.list().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor("the host and purpose rows") { home.findText("Hannah Host") != null && home.findText("Meeting") != null }
        assertEquals("Clock Out", button().text)
        button().performClick()
        toast("Clock-out successful!")
        // Checks the server's attendance record itself, not just the toasts.
        val attendance = visitors(cid).single().attendance!!
        assertTrue(attendance.clockInTime != null && attendance.clockOutTime != null)
        assertEquals("Hannah Host", attendance.hostData?.name)
        assertEquals("Meeting", attendance.purposeOfVisit)
    }

    /** J24: a visitor without a photo gets one; a host is required when the configuration says so; delete. */
    @Test
    fun profilePhotoHostRequiredAndDelete() {
        TestSupport.signIn("visitor-photo@example.com")
        val cid = collection("visitors")
        // addMember creates the visitor without a photo, so the profile offers the photo button
        // instead of attendance.
        runBlocking { ApiCall.service().addMember(cid, MemberCreateData("Cleo Visitor", "", "", "5553334444")) }
        val cleo = visitors(cid).single()
        val home = home(R.id.visitorProfileFragment,
            bundleOf("collectionId" to cid, "member" to Json.encodeToString(cleo), "selectedDate" to currentDate()))
        waitFor("the photo button") { home.findViewById<View>(R.id.fabPhoto)?.isShown == true }
        assertFalse(home.findViewById<View>(R.id.buttonAttendance).isShown)

        // An upload the server refuses is reported as refused, not as the reloaded visitor.
        val token = TestSupport.loginPrefs().getString(TestSupport.key(R.string.pref_key_login_token), null)
        // commit() writes synchronously, so the upload below already sends the bad token.
        TestSupport.loginPrefs().edit().putString(TestSupport.key(R.string.pref_key_login_token), "expired").commit()
        takePhoto(home, R.id.fabPhoto)
        toast("Invalid token, Please login again.")
        TestSupport.loginPrefs().edit().putString(TestSupport.key(R.string.pref_key_login_token), token).commit()
        // The refused upload left the server record without a photo.
        assertNull(visitors(cid).single().photoUrl)

        // A 1000x500 photo is stored scaled down to 750x375.
        takePhoto(home, R.id.fabPhoto, Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888))
        // The photo button hides once the upload has been saved.
        waitFor("the photo saved") { !home.findViewById<View>(R.id.fabPhoto).isShown }
        val withPhoto = visitors(cid).single()
        assertTrue(withPhoto.photoUrl!!.startsWith("/photos/"))
        // The path's leading slash is dropped before it is joined to the server URL; the download
        // checks the stored size, not the size of the file sent.
        val stored = ImageIO.read(URL(TestSupport.server.url() + withPhoto.photoUrl!!.removePrefix("/")))
        assertEquals(750 to 375, stored.width to stored.height)
        home.nav().popBackStack()
        // The profile is reopened with the member that now has a photo, so it shows the attendance
        // button.
        home.nav().navigate(R.id.visitorProfileFragment,
            bundleOf("collectionId" to cid, "member" to Json.encodeToString(withPhoto), "selectedDate" to currentDate()))
        waitFor("Clock In") { home.findViewById<View>(R.id.buttonAttendance)?.isShown == true }
        home.findViewById<View>(R.id.buttonAttendance).performClick()
        // No host was picked, so clock-in is refused and the server stores no clock-in time.
        toast("Host name is required!")
        assertNull(visitors(cid).single().attendance?.clockInTime)

        // The delete menu item opens a confirmation dialog; the positive button performs the
        // delete.
        assertTrue(shadowOf(home).clickMenuItem(R.id.menu_profile_delete))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        toast("Cleo Visitor deleted!")
        assertTrue(visitors(cid).isEmpty())
    }

    private fun SearchActivity.list() = binding.recyclerView

    /**
     * J25: SearchActivity finds members by name and returns the pick; CreateMemberDialog creates one
     * in a chosen group, with the camera's photo (a second capture cancelled keeps it) sent at 750 pixels.
     */
    @Test
    fun searchAndCreateMember() {
        TestSupport.signIn("visitor-search@example.com")
        val staff = collection("staff")
        // Launched with a plain intent, not for a result, so the picked member is read from the
        // shadow's result fields.
        val search = Robolectric.buildActivity(SearchActivity::class.java, Intent(app, SearchActivity::class.java)).setup().get()
        assertTrue(shadowOf(search).clickMenuItem(R.id.menu_create_member))
        // Read through a lambda because the dialog fragment is assumed to be the only fragment in
        // the activity.
        val dialog = { (search.supportFragmentManager.fragments.single() as DialogFragment).dialog!! }
        waitFor("the groups") { dialog().findViewById<View>(R.id.dialogContainer).isShown }
        // The group field starts as "staff", the only collection this account has.
        assertEquals("staff", dialog().findViewById<AutoCompleteTextView>(R.id.autoCompleteCollectionName).text.toString())
        dialog().findViewById<EditText>(R.id.editTextMemberName).setText("Carl Created")
        dialog().findViewById<EditText>(R.id.editTextMemberPhone).setText("5556667777")
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera"; applicationInfo = ApplicationInfo().apply { packageName = "camera" } }
        })
        // The Pictures folder must start empty, since single() below expects only the first
        // capture's file.
        val pictures = search.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        dialog().findViewById<View>(R.id.imageViewLayout).performClick()
        val capture = shadowOf(search).nextStartedActivityForResult
        val photo = pictures.listFiles()!!.single()
        // 1200x900 is above 750 pixels wide; the final assertion expects the stored photo scaled
        // to width 750.
        photo.outputStream().use { Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(search).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
        // A second capture is started and then cancelled.
        dialog().findViewById<View>(R.id.imageViewLayout).performClick()
        shadowOf(search).receiveResult(shadowOf(search).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, Intent())
        // After the cancel the folder still holds only the first photo, which the dialog keeps.
        assertEquals(listOf(photo), pictures.listFiles()!!.toList())
        dialog().findViewById<Button>(R.id.buttonSave).performClick()
        toast("Created Member Carl Created")

        // After creation the search box holds the new member's name, which runs the search.
        assertEquals("Carl Created", search.binding.searchInput.text.toString())
        waitFor("the created member found") { search.list().findViewHolderForAdapterPosition(0) != null }
        // A tap on a row that a new result list has just taken away does nothing.
        val results = search.list().adapter as SearchActivity.SearchResultAdapter
        val found = results.currentList
        val row = search.list().findViewHolderForAdapterPosition(0)!!.itemView
        // submitList(null) empties the adapter, so the row held above no longer has an item.
        results.submitList(null)
        row.performClick()
        // The stale row's click sets no result.
        assertNull(shadowOf(search).resultIntent)
        // Putting the saved list back shows the row again for a real pick.
        results.submitList(found)
        waitFor("the result again") { search.list().findViewHolderForAdapterPosition(0) != null }
        search.list().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        // The pick comes back as JSON in this extra and is decoded to SearchMemberData.
        val picked = Json.decodeFromString<SearchMemberData>(
            shadowOf(search).resultIntent.getStringExtra("com.obveren.attendance.KEY_MEMBER_DATA")!!)
        assertEquals("Carl Created", picked.name)
        assertEquals("staff", picked.collectionName)
        // Unlike visitors(), this passes null as the third argument to getMembers.
        val carl = runBlocking { ApiCall.service().getMembers(staff, currentDate(), null).data.orEmpty() }.single()
        assertEquals(picked.memberId, carl.memberId)
        assertEquals("5556667777", carl.mobile)
        // Here the server URL's trailing slash is trimmed and the path keeps its leading one,
        // which gives the same single-slash URL.
        assertEquals(750, javax.imageio.ImageIO.read(java.net.URL(TestSupport.server.url().trimEnd('/') + carl.photoUrl)).width)
    }
}
