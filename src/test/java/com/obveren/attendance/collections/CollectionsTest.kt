/*
 * Robolectric tests that drive the collection list in HomeActivity from start to finish. Each test
 * signs in and seeds collections through ApiCall.service(). It then opens Home and acts through
 * the toolbar menu, row popups and dialog fragments. Finally it checks the adapter's list, toasts,
 * navigation and what the service returns. All tests share one path: home() seeds and calls
 * open(), which swaps the fragment factory and waits for loading to end. Then view(), names and
 * dialog() read from the nav host's primary fragment. Results arrive asynchronously, so every
 * action is followed by waitFor() or closed() rather than an immediate assert.
 */
package com.obveren.attendance.collections

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.attendance.collection.CollectionCreateRequest
import app.collection.ui.CollectionAdapter
import app.network.ApiCall
import app.network.ApiClientFactory
import com.obveren.attendance.AppTest
import com.obveren.attendance.R
import com.obveren.attendance.TestSupport
import com.obveren.attendance.TestSupport.waitFor
import com.obveren.attendance.ViewerData
import com.obveren.attendance.activities.home.HomeActivity
import com.obveren.attendance.dialogs.create_collection.DialogCreateCollection
import com.obveren.attendance.dialogs.dia_download.DialogDownload
import com.obveren.attendance.dialogs.edit_collection.DialogEditCollection
import com.obveren.attendance.dialogs.edit_viewers.DialogEditViewers
import com.obveren.attendance.fragments.collection.CollectionFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.net.ServerSocket

/**
 * Robolectric simulates the Android framework, so menus, popups, dialogs, toasts and started
 * intents are read and driven through its shadows rather than a device.
 */
@RunWith(RobolectricTestRunner::class)
class CollectionsTest : AppTest() {

    /** Signs in a kiosk account that owns the given collections and opens Home on the collection list. */
    private fun home(email: String, vararg collections: String): HomeActivity {
        // The account must be signed in before the creates so the collections belong to it; with
        // no names given, nothing is created and the list starts empty.
        TestSupport.signIn(email)
        // runBlocking makes every create finish before open() builds the activity, so the first
        // load of the list already contains them.
        runBlocking { collections.forEach { ApiCall.service().createCollection(CollectionCreateRequest(it, null)) } }
        return open()
    }

    /** Opens Home, as signed in, on the collection list. */
    private fun open(): HomeActivity {
        // setup() runs the activity through its start-up lifecycle; the factory below is set
        // afterwards, so it only affects fragments instantiated later, such as destinations
        // reached by navigation.
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Screens of other jobs (members, visitors) open as blank fragments here.
        activity.supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            // Class names containing ".collection" or ".dialogs." are built normally, so the list
            // and its dialogs are real, while other destinations become an empty Fragment.
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                if (className.contains(".collection") || className.contains(".dialogs.")) super.instantiate(classLoader, className)
                else Fragment()
        }
        // Every step is a safe call, so the check returns false until a CollectionFragment is
        // primary and its view exists, then passes once the loading image is GONE.
        waitFor("the collection list") {
            (activity.host.childFragmentManager.primaryNavigationFragment as? CollectionFragment)
                ?.view?.findViewById<View>(R.id.imageLoading)?.visibility == View.GONE
        }
        return activity
    }

    /**
     * The cast throws if anything but a NavHostFragment sits in R.id.homeNavHost.
     */
    private val HomeActivity.host get() = supportFragmentManager.findFragmentById(R.id.homeNavHost) as NavHostFragment
    /**
     * Searches the view of the destination currently shown; the !! and requireView() throw if no
     * destination is primary or its view is gone, so call it only after open() has waited.
     */
    private fun <T : View> HomeActivity.view(id: Int): T = host.childFragmentManager.primaryNavigationFragment!!.requireView().findViewById(id)
    /**
     * The collection names in the order the adapter's currentList holds them; that list changes
     * only when a new list is submitted, so comparisons after an action sit inside waitFor.
     */
    private val HomeActivity.names get() = (view<RecyclerView>(R.id.recyclerView).adapter as CollectionAdapter).currentList.map { it.collectionName }

    private inline fun <reified T : DialogFragment> HomeActivity.dialog(): T {
        // Waits until a fragment of type T is showing its dialog; single() then throws if several
        // T are attached, so create, copy and delete (all DialogCreateCollection) must each be
        // closed before the next opens.
        waitFor("the dialog") { host.childFragmentManager.fragments.any { it is T && it.dialog?.isShowing == true } }
        return host.childFragmentManager.fragments.filterIsInstance<T>().single()
    }

    /**
     * A dialog counts as closed only once its fragment is no longer added, not merely when its
     * window hides.
     */
    private fun closed(what: String, dialog: DialogFragment) = waitFor("$what to close") { !dialog.isAdded }
    /**
     * requireDialog() throws once the dialog is gone, so read fields only while it is open.
     */
    private fun DialogFragment.text(id: Int): EditText = requireDialog().findViewById(id)
    private fun DialogFragment.click(id: Int) = requireDialog().findViewById<View>(id).performClick()

    /** Picks an item of a row's popup menu (the row's menu button opens it). */
    private fun HomeActivity.rowMenu(name: String, item: Int) {
        // indexOf gives -1 for a missing name, and a row not laid out has no holder; either way
        // the !! throws.
        val row = view<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(names.indexOf(name))!!.itemView
        row.findViewById<View>(R.id.itemMenuButton).performClick()
        // The popup is not tapped; its click listener is called with the chosen item, as a tap on
        // that item would do.
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
    }

    /**
     * Text of the most recent toast, or null if none; an older toast with the same text would also
     * match.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    /** J8: the day's collections sorted by name, the empty message, swipe refresh, and a tap opens the members (not on a row just removed). */
    @Test
    fun listRefreshesAndOpensMembers() {
        val activity = home("list@example.com")
        // The account owns no collections yet, so the empty message is showing.
        assertTrue(activity.view<TextView>(R.id.textMessage).isShown)
        // These collections are created behind the screen's back; the list only shows them after a
        // refresh.
        runBlocking { listOf("Math", "Biology", "visitors").forEach { ApiCall.service().createCollection(CollectionCreateRequest(it, null)) } }
        // The refresh listener is read from the private mListener field by reflection and called
        // directly, as a pull-down gesture would trigger it.
        val swipe = activity.view<SwipeRefreshLayout>(R.id.swipeLayout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
                as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The three names are expected sorted: Biology, Math, visitors.
        waitFor("the refreshed list") { activity.names == listOf("Biology", "Math", "visitors") }
        assertEquals(View.GONE, activity.view<TextView>(R.id.textMessage).visibility)
        // Row 0 is Biology; its tap navigates to memberFragment and passes the name as the
        // collectionName argument.
        activity.view<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(R.id.memberFragment, activity.host.navController.currentDestination?.id)
        assertEquals("Biology", activity.host.navController.currentBackStackEntry?.arguments?.getString("collectionName"))
        activity.host.navController.popBackStack()
        waitFor("the list again") { activity.names.size == 3 }
        // Row 2 is "visitors", which opens visitorFragment instead of memberFragment.
        activity.view<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(R.id.visitorFragment, activity.host.navController.currentDestination?.id)
        // A tap on a row that a new list has just taken away does nothing.
        activity.host.navController.popBackStack()
        waitFor("the list once more") { activity.names.size == 3 }
        // The row view is kept from the current list; submitList(null) then empties the adapter,
        // so the click hits a row with no item behind it and navigation must stay on
        // collectionFragment.
        val row = activity.view<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        (activity.view<RecyclerView>(R.id.recyclerView).adapter as CollectionAdapter).submitList(null)
        row.performClick()
        assertEquals(R.id.collectionFragment, activity.host.navController.currentDestination?.id)
    }

    /** J9: create (555), copy with "<name>-1" (666) and delete (999) from the menu and the row menu. */
    @Test
    fun createCopyAndDelete() {
        val activity = home("create@example.com")
        // clickMenuItem invokes the options item as a tap would, opening the create dialog.
        shadowOf(activity).clickMenuItem(R.id.menu_create_collection)
        val create = activity.dialog<DialogCreateCollection>()
        create.text(R.id.editTextName).setText("Chemistry")
        create.click(R.id.buttonCreateCollection)
        closed("create", create)
        // The reload after the dialog closes is asynchronous, hence the wait.
        waitFor("the new collection") { activity.names == listOf("Chemistry") }

        activity.rowMenu("Chemistry", R.id.menu_copy)
        val copy = activity.dialog<DialogCreateCollection>()
        // The copy dialog is prefilled with "-1" appended: "Chemistry" becomes "Chemistry-1".
        assertEquals("Chemistry-1", copy.text(R.id.editTextName).text.toString())
        copy.click(R.id.buttonCreateCollection)
        closed("copy", copy)
        waitFor("the copy") { activity.names == listOf("Chemistry", "Chemistry-1") }

        activity.rowMenu("Chemistry-1", R.id.menu_delete)
        // The delete question reuses DialogCreateCollection, showing deleteTitle and
        // buttonDeleteCollection.
        val delete = activity.dialog<DialogCreateCollection>()
        assertEquals("Delete Chemistry-1?", delete.requireDialog().findViewById<TextView>(R.id.deleteTitle).text.toString())
        delete.click(R.id.buttonDeleteCollection)
        closed("delete", delete)
        // The success toast is read as soon as the dialog has gone, before the list reload is
        // awaited.
        assertEquals("Chemistry-1 deleted Successfully!", toast())
        waitFor("the list without the copy") { activity.names == listOf("Chemistry") }
    }

    /** J9 rules: an empty name and a second "visitors" are refused; a delete the network fails is reported. */
    @Test
    fun createRefusesAndFailedDeleteIsReported() {
        // "Visitors" is seeded only as the target of the failing delete below.
        val activity = home("refuse@example.com", "Visitors")
        shadowOf(activity).clickMenuItem(R.id.menu_create_collection)
        val create = activity.dialog<DialogCreateCollection>()
        // With the name empty, the error is set on the field and the dialog stays open.
        create.click(R.id.buttonCreateCollection)
        waitFor("the empty-name error") { create.text(R.id.editTextName).error?.toString() == "Please enter a class name" }
        // The name "visitors" is refused on its own; renameCollection gets the same message for
        // "Visitors" with no such collection present.
        create.text(R.id.editTextName).setText("visitors")
        create.click(R.id.buttonCreateCollection)
        waitFor("the visitors error") { create.text(R.id.editTextName).error?.toString() == "visitors group already exist" }
        // dismiss() closes the dialog without creating anything.
        create.dismiss()
        closed("create", create)

        activity.rowMenu("Visitors", R.id.menu_delete)
        val delete = activity.dialog<DialogCreateCollection>()
        // The network drops before the delete: nothing listens at the server address any more.
        ApiClientFactory.buildRetrofit("http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/", activity.application)
        delete.click(R.id.buttonDeleteCollection)
        closed("delete", delete)
        // The connection failure is reported as the internet-connection toast, and the dialog
        // still closes.
        assertEquals("Please check your internet connection and try again!", toast())
    }

    /** J10: rename from the row menu (PATCH); "visitors" is refused and a taken name (403) is reported. */
    @Test
    fun renameCollection() {
        // Two collections, so a rename onto the taken name "Physics" can be tried.
        val activity = home("rename@example.com", "Algebra", "Physics")
        activity.rowMenu("Algebra", R.id.menu_edit)
        val edit = activity.dialog<DialogEditCollection>()
        // The edit dialog starts with the current name.
        assertEquals("Algebra", edit.text(R.id.editTextName).text.toString())
        edit.text(R.id.editTextName).setText("Visitors")
        edit.click(R.id.buttonSave)
        waitFor("the visitors error") { edit.text(R.id.editTextName).error?.toString() == "visitors group already exist" }
        edit.text(R.id.editTextName).setText("Physics")
        edit.click(R.id.buttonSave)
        // After the refusal the dialog stays open, so the same field is typed again.
        waitFor("the 403 message") { toast() == "Collection name Already exist" }
        edit.text(R.id.editTextName).setText("Geometry")
        edit.click(R.id.buttonSave)
        closed("rename", edit)
        // Geometry now sorts ahead of Physics.
        waitFor("the renamed list") { activity.names == listOf("Geometry", "Physics") }
    }

    /** J11: the viewer account is shown (id and password), an id another account holds is refused (403), the password changed, and the viewer cleared (DELETE). */
    @Test
    fun viewerAccount() {
        // Another account first takes the viewer id "taken", so it is held elsewhere when this
        // account tries it.
        TestSupport.signIn("neighbour@example.com")
        runBlocking { ApiCall.service().createViewer(ViewerData("taken", "pw")) }
        // home() signs in as the tested account, so the viewer "door" belongs to it.
        val activity = home("viewers@example.com")
        runBlocking { ApiCall.service().createViewer(ViewerData("door", "pw")) }
        shadowOf(activity).clickMenuItem(R.id.menu_create_viewers)
        var viewers = activity.dialog<DialogEditViewers>()
        // The id field only shows once the viewer has loaded.
        waitFor("the loaded viewer") { viewers.text(R.id.editTextViewerId).isShown }
        assertEquals("door" to "pw", viewers.text(R.id.editTextViewerId).text.toString() to viewers.text(R.id.editTextPassword).text.toString())
        viewers.text(R.id.editTextViewerId).setText("taken")
        viewers.click(R.id.buttonSave)
        waitFor("the 403 message") { toast() == "Viewer Id already exist." }
        viewers.text(R.id.editTextViewerId).setText("door")
        viewers.text(R.id.editTextPassword).setText("pw2")
        viewers.click(R.id.buttonSave)
        closed("save", viewers)
        // single() throws unless exactly one viewer is stored; it must carry the new password.
        assertEquals(ViewerData("door", "pw2"), runBlocking { ApiCall.service().getViewers().data!!.single() })

        shadowOf(activity).clickMenuItem(R.id.menu_create_viewers)
        viewers = activity.dialog()
        waitFor("the loaded viewer again") { viewers.text(R.id.editTextViewerId).isShown }
        // Clear empties both fields; saving them empty deletes the viewer, as the toast and the
        // empty list confirm.
        viewers.click(R.id.buttonClear)
        // The joined text is empty only if both fields are.
        assertEquals("", viewers.text(R.id.editTextViewerId).text.toString() + viewers.text(R.id.editTextPassword).text)
        viewers.click(R.id.buttonSave)
        closed("delete", viewers)
        assertEquals("Viewer deleted successfully", toast())
        assertTrue(runBlocking { ApiCall.service().getViewers().data!!.isEmpty() })
    }

    /** J11, J2 rule: a viewer signs in at LogInActivity to the owner's collections, read-only: no create or import item. */
    @Test
    fun viewerSignsInReadOnly() {
        // The owner creates a collection and a viewer account for it.
        TestSupport.signIn("owner@example.com")
        runBlocking {
            ApiCall.service().createCollection(CollectionCreateRequest("Choir", null))
            ApiCall.service().createViewer(ViewerData("Hall", "pw"))
        }
        // Clearing the login prefs signs the owner out, so the login form starts fresh.
        TestSupport.loginPrefs().edit().clear().commit()
        val login = TestSupport.loginForm("Hall", "pw", kiosk = true)
        login.binding.layoutButton.performClick()
        // The started Home is only recorded as an intent, so open() builds it next.
        waitFor("Home") { shadowOf(login).nextStartedActivity?.component?.className == HomeActivity::class.java.name }
        val activity = open()
        assertEquals(listOf("Choir"), activity.names)
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        // A missing create item yields null, which is not false, so the item must exist and be
        // hidden.
        waitFor("the read-only menu") {
            menu.findItem(R.id.menu_create_collection)?.isVisible == false && !menu.findItem(R.id.menu_import_csv).isVisible
        }
    }

    /** Opens the picker from menu_import_csv and hands the picked CSV back to the fragment. */
    private fun importCsv(activity: HomeActivity, name: String, csv: String) {
        // SynchronousExecutor runs enqueued work on the calling thread; it must be installed
        // before the import enqueues the upload.
        WorkManagerTestInitHelper.initializeTestWorkManager(activity, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        val uri = Uri.parse("content://com.example.documents/document/$name")
        // The resolver serves these CSV bytes when the app opens the URI.
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(csv.toByteArray()))
        // The menu item shows an AlertDialog whose positive button leads on to the document
        // picker.
        shadowOf(activity).clickMenuItem(R.id.menu_import_csv)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs pending posts, so the picker launch is recorded.
        shadowOf(Looper.getMainLooper()).idle()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
        // Hands back the picked URI as the result data, as a document picker would.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /**
     * single() throws unless exactly one work entry exists under the unique name.
     */
    private fun csvWork(activity: HomeActivity) =
        WorkManager.getInstance(activity).getWorkInfosForUniqueWork("com.obveren.attendance.CSV_UPLOAD_WORK_NAME").get().single()

    /** J12: a picked CSV is uploaded by CSVUploadWorker and the list reloads with the imported collection. */
    @Test
    fun importCsvCreatesCollection() {
        val activity = home("import@example.com", "Art")
        importCsv(activity, "History.csv", "1,Ada,ada@example.com,555\n")
        // The imported collection appears as "History", the picked file name without ".csv",
        // beside "Art".
        waitFor("the imported collection") { activity.names == listOf("Art", "History") }
        // Work ran synchronously, so its state is final by now.
        assertEquals(WorkInfo.State.SUCCEEDED, csvWork(activity).state)
    }

    /** J12 rule: a CSV the server refuses (480) fails the work with "Invalid format.". */
    @Test
    fun invalidCsvFailsWork() {
        val activity = home("badcsv@example.com")
        importCsv(activity, "bad.csv", "just,some,words\n")
        waitFor("the failed upload") { csvWork(activity).state == WorkInfo.State.FAILED }
        // The worker's output data carries the message under "ERROR".
        assertEquals("Invalid format.", csvWork(activity).outputData.getString("ERROR"))
    }

    /** J13: menu_export_all, shown beside the list (the store item is not), saves all collections as XLSX into Downloads (MediaStore) and shares it as XLSX. */
    @Test
    fun exportAllSavesXlsxToDownloads() {
        val activity = home("export@example.com", "Music")
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        // Waits for both the loaded list and the visible export item.
        waitFor("the export item beside the list") { activity.names == listOf("Music") && menu.findItem(R.id.menu_export_all).isVisible }
        assertFalse(menu.findItem(R.id.menu_pro_app_home).isVisible)
        shadowOf(activity).clickMenuItem(R.id.menu_export_all)
        val download = activity.dialog<DialogDownload>()
        // The user allows storage in the permission dialog.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val title = download.requireDialog().findViewById<TextView>(R.id.titleText)
        waitFor("the finished export (last toast: ${toast()})") { title.text.toString() == "Downloaded" }
        assertEquals("MyClass-Excel.xlsx", download.requireDialog().findViewById<TextView>(R.id.MessageText).text.toString())
        assertTrue(download.requireDialog().findViewById<View>(R.id.buttonShare).isShown)
        download.requireDialog().findViewById<View>(R.id.buttonShare).performClick()
        // Share starts a chooser whose EXTRA_INTENT holds the actual share intent.
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", shared.type)
        val file = download.fileUri!!
        // MediaStore must hold a Downloads entry with the shown file name.
        activity.contentResolver.query(file, arrayOf(MediaStore.Downloads.DISPLAY_NAME), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("MyClass-Excel.xlsx", it.getString(0))
        }
        // An XLSX file is a ZIP archive.
        assertEquals("PK", activity.contentResolver.openInputStream(file)!!.use { String(it.readNBytes(2)) })
    }
}
