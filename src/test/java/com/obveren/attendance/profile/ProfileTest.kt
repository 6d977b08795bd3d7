package com.obveren.attendance.profile

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.WorkManagerTestInitHelper
import app.attendance.collection.CollectionCreateRequest
import app.attendance.collection.MemberCreateData
import app.network.ApiCall
import com.obveren.attendance.AppTest
import com.obveren.attendance.R
import com.obveren.attendance.TestSupport
import com.obveren.attendance.TestSupport.findText
import com.obveren.attendance.TestSupport.key
import com.obveren.attendance.TestSupport.loginPrefs
import com.obveren.attendance.TestSupport.signIn
import com.obveren.attendance.TestSupport.waitFor
import com.obveren.attendance.activities.home.HomeActivity
import com.obveren.attendance.activities.login.LogInActivity
import com.obveren.attendance.fragments.profile.ProfileFragment
import com.obveren.attendance.utils.currentDate
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** J18-J20: individual collections, the member profile, its photo and the full-screen view. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest : AppTest() {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /** What the app's coroutines leave uncaught on the main thread: on a device, a crash. */
    private val crashes = mutableListOf<Throwable>()

    /**
     * The test WorkManager; and FileProvider forgets the roots it cached for an earlier test, whose files
     * directory Robolectric has replaced.
     */
    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
    }

    @After
    fun noCrash() {
        Thread.currentThread().uncaughtExceptionHandler = null
        crashes.firstOrNull()?.let { throw AssertionError("The app crashed", it) }
    }

    private fun home(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    private fun HomeActivity.nav() = findNavController(R.id.homeNavHost)

    private fun HomeActivity.screen() =
        (supportFragmentManager.findFragmentById(R.id.homeNavHost) as NavHostFragment).childFragmentManager.primaryNavigationFragment

    private fun confirm() =
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    /**
     * A kiosk account's collection "Class A" (or each of classes) holds "Ann Lee", whose email is the individual
     * account's; that account signs in, sees the collections and taps the first (no photo yet), which opens her profile.
     */
    private fun openProfile(email: String, vararg classes: String = arrayOf("Class A")): Pair<HomeActivity, ProfileFragment> {
        signIn("owner.$email")
        for (name in classes) {
            val collectionId = runBlocking { ApiCall.service().createCollection(CollectionCreateRequest(name, null)) }
                .data.let { (it as Map<*, *>)["_id"] as String }
            runBlocking { ApiCall.service().addMember(collectionId, MemberCreateData("Ann Lee", "S1", email, "5551234")) }
        }
        signIn(email, individual = true)
        TestSupport.server.setConfig(email, """{"enableClockInOutButton":true}""")
        val activity = home()
        waitFor("the individual collections") { classes.all { activity.findText(it) != null } }
        return activity to tapCollection(activity, 0)
    }

    private fun tapCollection(activity: HomeActivity, position: Int): ProfileFragment {
        activity.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        waitFor("the profile") { activity.findText("Ann Lee") != null && activity.screen() is ProfileFragment }
        return activity.screen() as ProfileFragment
    }

    /** Holds the stub server's replies while block runs. */
    private fun serverHeld(block: () -> Unit) = TestSupport.server.holdReplies(block)

    /**
     * fabPhoto with the permissions granted: the camera app writes a JPEG into the offered file and returns OK. The
     * server holds its replies until the profile shows the upload running (photo cleared), as a device's screen does
     * long before a reply; the test's main looper, run only between waitFor's checks, could see it finished at once.
     * queued: the upload's work waits to run, so nothing is awaited.
     */
    private fun takePhoto(activity: HomeActivity, fragment: ProfileFragment, queued: Boolean = false) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "camera.app"; name = "camera.app.Camera" }
        })
        activity.findViewById<View>(R.id.fabPhoto).performClick()
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        File(fragment.viewModel.currentPhotoPath!!).outputStream().use {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        if (queued) return shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
        serverHeld {
            shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
            waitFor("the upload running") { activity.findViewById<ImageView>(R.id.imageStudentProfile).drawable == null }
        }
    }

    /** J20: an individual login lands on its collections; a tap on its member opens the profile. */
    @Test
    fun individualLoginListsCollectionsAndOpensProfile() {
        val (activity, _) = openProfile("ann.j20@example.com")
        assertEquals(R.id.profileFragment, activity.nav().currentDestination?.id)
    }

    /** J18: the attendance table, the attendance button (posts, then the screen refreshes) and the dial button. */
    @Test
    fun profileShowsTableMarksAttendanceAndDials() {
        val (activity, _) = openProfile("ann.j18@example.com")
        waitFor("the attendance table") { activity.findText("Percentage") != null && activity.findText("S1") != null }
        val button = activity.findViewById<Button>(R.id.buttonAttendance)
        assertEquals("Absent", button.text.toString())
        button.performClick()
        waitFor("the attendance marked") { button.text.toString() == "Present" && activity.findText("100%") != null }
        activity.findViewById<View>(R.id.fabCall).performClick()
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:5551234", dial.dataString)
        // Left while the next post is in flight: its end no longer reaches the profile's views.
        serverHeld {
            button.performClick()
            activity.nav().navigateUp()
            shadowOf(Looper.getMainLooper()).idle()
        }
        waitFor("the collections again") { activity.findText("Class A") != null }
    }

    /** J19: the photo is compressed and uploaded by the workers, shown, opened full screen, then deleted. */
    @Test
    fun takenPhotoUploadsOpensFullScreenAndIsDeleted() {
        val (activity, fragment) = openProfile("ann.j19@example.com")
        takePhoto(activity, fragment)
        val deletePhoto = { activity.findViewById<View>(R.id.buttonDeletePhoto) }
        waitFor("the uploaded photo") { fragment.viewModel.memberData.photoUrl != null && deletePhoto().isShown }
        // The compressed copy is what was uploaded (and then removed).
        assertEquals(0, File(app.filesDir, "com.obveren.attendance.compressed_image_work").list()!!.size)
        val photoUrl = fragment.viewModel.memberData.photoUrl!!
        // Attendance posted, then the photo opened full screen before the reply, which comes while the profile is gone.
        val attendance = { activity.findViewById<Button>(R.id.buttonAttendance) }
        serverHeld {
            attendance().performClick()
            activity.findViewById<View>(R.id.cardStudentProfile).performClick()
            waitFor("the full-screen image") { activity.nav().currentDestination?.id == R.id.fullscreenFragment }
        }
        waitFor("the attendance saved") { fragment.viewModel.memberData.attendance?.clockInTime != null }
        assertEquals(TestSupport.server.url().trimEnd('/') + photoUrl, activity.nav().currentBackStackEntry!!.arguments!!.getString("imageUrl"))
        assertEquals("Ann Lee", activity.supportActionBar!!.title)
        activity.nav().navigateUp()
        waitFor("the profile again, present") { deletePhoto()?.isShown == true && attendance()?.text == "Present" }
        deletePhoto().performClick()
        confirm()
        waitFor("the photo removed") { fragment.viewModel.memberData.photoUrl == null && !deletePhoto().isShown }
    }

    /** The upload refused with 401 reports the token message. */
    @Test
    fun uploadRefusedWith401ShowsTokenMessage() {
        val (activity, fragment) = openProfile("ann.401@example.com")
        loginPrefs().edit().putString(key(R.string.pref_key_login_token), "expired").commit()
        takePhoto(activity, fragment)
        waitFor("the token message") { ShadowToast.getTextOfLatestToast() == "Invalid token, Please login again." }
    }

    /** J19: a photo for a second member, taken while the first member's upload still waits to run, leaves both to upload. */
    @Test
    fun uploadsOfTwoMembersBothFinish() {
        // WorkManager's tasks wait until released, so the second upload is enqueued before the first one runs.
        val queued = mutableListOf<Runnable>()
        var released = false
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setTaskExecutor { if (released) it.run() else queued += it }.build())
        val (activity, first) = openProfile("ann.two@example.com", "Class A", "Class B")
        takePhoto(activity, first, queued = true)
        activity.nav().navigateUp()
        waitFor("the individual collections") { activity.findText("Class B") != null }
        takePhoto(activity, tapCollection(activity, 1), queued = true)
        released = true
        queued.forEach { it.run() }
        waitFor("both photos uploaded") {
            runBlocking { ApiCall.service().getIndividualCollections(currentDate()) }.data!!.all { it.memberData?.photoUrl != null }
        }
    }

    /** A read-only login sees the member's photo without the button that deletes or replaces it. */
    @Test
    fun readOnlyLoginCannotDeletePhoto() {
        val (activity, fragment) = openProfile("ann.ro@example.com")
        takePhoto(activity, fragment)
        waitFor("the uploaded photo") { fragment.viewModel.memberData.photoUrl != null }
        loginPrefs().edit().putString(key(R.string.pref_key_login_mode), "r").commit()
        activity.nav().navigate(R.id.profileFragment, Bundle(activity.nav().currentBackStackEntry!!.arguments).apply {
            putString("member", Json.encodeToString(fragment.viewModel.memberData))
        })
        waitFor("the read-only profile") { activity.screen() !== fragment && activity.findText("Absent") != null }
        assertFalse(activity.findViewById<View>(R.id.buttonDeletePhoto).isShown)
    }

    /** menu_profile_delete, confirmed, deletes the member on the server and leaves the profile; a refused delete stays. */
    @Test
    fun deletedMemberLeavesProfile() {
        val (activity, _) = openProfile("ann.del@example.com")
        val token = loginPrefs().getString(key(R.string.pref_key_login_token), null)
        loginPrefs().edit().putString(key(R.string.pref_key_login_token), "expired").commit()
        ShadowToast.reset()
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_profile_delete))
        confirm()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "Unauthorized" }
        assertEquals(R.id.profileFragment, activity.nav().currentDestination?.id)
        loginPrefs().edit().putString(key(R.string.pref_key_login_token), token).commit()
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_profile_delete))
        confirm()
        waitFor("the collections again") { activity.nav().currentDestination?.id == R.id.individualCollection }
        assertEquals("Ann Lee deleted!", ShadowToast.getTextOfLatestToast())
        assertTrue(runBlocking { ApiCall.service().getIndividualCollections(currentDate()) }.data!!.isEmpty())
    }

    /** An individual without collections sees the empty message; menu_log_out clears the login and opens LogInActivity. */
    @Test
    fun noCollectionsShowsMessageThenLogsOut() {
        signIn("lone@example.com", individual = true)
        val activity = home()
        waitFor("the empty message") { activity.findViewById<View>(R.id.textMessage).isShown }
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_log_out))
        confirm()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", loginPrefs().getString(key(R.string.pref_key_login_token), null))
        assertEquals(LogInActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
