package com.obveren.attendance.members

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.attendance.collection.CollectionCreateRequest
import app.attendance.collection.CollectionRepository
import app.attendance.collection.MemberCreateData
import app.member.viewmodel.AttendanceStatus
import app.member.viewmodel.MemberField
import app.network.ApiCall
import com.obveren.attendance.AppTest
import com.obveren.attendance.PostAttendanceData
import com.obveren.attendance.R
import com.obveren.attendance.TestSupport
import com.obveren.attendance.TestSupport.findText
import com.obveren.attendance.TestSupport.waitFor
import com.obveren.attendance.activities.home.HomeActivity
import com.obveren.attendance.utils.currentDate
import com.obveren.attendance.utils.currentTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import java.time.Duration
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class MembersTest : AppTest() {
    private val api get() = ApiCall.service()
    private val email = "members${System.nanoTime()}@example.com"
    private lateinit var home: HomeActivity

    /** A signed-in kiosk account; the shared repository's filter and sort back to their start. */
    @Before
    fun signIn() {
        TestSupport.signIn(email)
        CollectionRepository.instance.apply {
            memberCollectionLiveData.value = null
            setFilter(AttendanceStatus.NONE)
            setSort(MemberField.NAME)
        }
    }

    /** A collection with these members (name to ID), made through the app's API; gives its id. */
    private fun seed(vararg members: Pair<String, String>): String = runBlocking {
        api.createCollection(CollectionCreateRequest("Class A", null))
        val id = api.getCollections(currentDate()).data!!.single().collectionId!!
        members.forEach { (name, localId) -> api.addMember(id, MemberCreateData(name, localId, "", "")) }
        id
    }

    private fun serverMembers(cid: String) = runBlocking { api.getMembers(cid, currentDate(), null).data!! }

    private fun markPresent(cid: String, name: String) = runBlocking {
        api.postMemberAttendance(cid, serverMembers(cid).first { it.name == name }.memberId,
            PostAttendanceData(currentDate(), currentTime()))
    }

    /** Home as the app starts it for a kiosk login, then the members screen as a tap in the collection list opens it. */
    private fun open(cid: String) {
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findNavController(R.id.homeNavHost).navigate(R.id.action_collectionFragment_to_memberFragment,
            bundleOf("collectionId" to cid, "collectionName" to "Class A"))
    }

    private val rows get() = home.findViewById<RecyclerView>(R.id.recyclerView).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
    private fun names() = rows.map { it.findViewById<TextView>(R.id.itemStudentName).text.toString() }
    private fun present() = rows.map { it.findViewById<ImageView>(R.id.itemAttendanceButton).imageTintList!!.defaultColor == Color.GREEN }

    /** Picks the item from the toolbar's options menu, as a tap does (a disabled item does nothing). */
    private fun menu(id: Int) {
        val item = home.findViewById<Toolbar>(R.id.toolbar).menu.findItem(id)
        assertTrue("${item.title} enabled", item.isEnabled)
        home.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)
    }

    private fun dialogView(id: Int): View? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById(id)
    private fun click(id: Int) {
        waitFor("dialog view $id") { dialogView(id)?.isShown == true }
        dialogView(id)!!.performClick()
    }
    private fun type(id: Int, text: String) = (dialogView(id) as EditText).setText(text)
    private fun text(id: Int) = (dialogView(id) as? TextView)?.text?.toString()
    private fun toast(text: String) = waitFor("toast $text") { ShadowToast.getTextOfLatestToast() == text }

    private fun longPress(name: String, action: Int) {
        rows.first { it.findViewById<TextView>(R.id.itemStudentName).text == name }.performLongClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(action))
    }

    /**
     * J14: the day's members by name; the name search narrows them (a tap or the button on the row
     * it takes away does nothing); the sort by ID reorders them; a tap opens the profile.
     */
    @Test
    fun listSearchAndSort() {
        open(seed("Carol" to "1", "ann" to "3", "Bob" to "2"))
        waitFor("the members by name") { names() == listOf("ann", "Bob", "Carol") }
        val ann = rows.first()
        menu(R.id.menu_search)
        waitFor("the search bar") { home.findViewById<View>(R.id.searchLayout).isShown }
        home.findViewById<EditText>(R.id.editText).setText("o")
        waitFor("the search result") { names() == listOf("Bob", "Carol") }
        ann.performClick()
        ann.findViewById<View>(R.id.itemAttendanceButton).performClick()
        home.onBackPressed()
        waitFor("the whole list") { names().size == 3 }
        menu(R.id.menu_sort)
        click(R.id.buttonID)
        waitFor("the members by ID") { names() == listOf("Carol", "Bob", "ann") }
        rows.first().performClick()
        val nav = home.findNavController(R.id.homeNavHost)
        waitFor("the profile") { nav.currentDestination?.id == R.id.profileFragment }
        assertTrue(nav.currentBackStackEntry!!.arguments!!.getString("member")!!.contains("\"name\":\"Carol\""))
    }

    /** J14: attendance is per day: the present filter shows today's present member and nobody the day before. */
    @Test
    fun filterAndDate() {
        val cid = seed("Ann" to "1", "Bob" to "2")
        markPresent(cid, "Bob")
        open(cid)
        waitFor("the members") { names() == listOf("Ann", "Bob") }
        menu(R.id.menu_filter)
        click(R.id.buttonFilterPresent)
        waitFor("the present member") { names() == listOf("Bob") }
        menu(R.id.menu_date_pick)
        waitFor("the date picker") { ShadowDialog.getLatestDialog() is DatePickerDialog }
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val day = LocalDate.now().minusDays(1)
        picker.updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("nobody present the day before") { names().isEmpty() && home.findText("No members found") != null }
    }

    /**
     * J15: mark all present, then all absent; the list and the server follow. A row's button marks
     * that member; a mark-all the server refuses (401) leaves the list as it is.
     */
    @Test
    fun markAllPresentThenAbsent() {
        val cid = seed("Ann" to "1", "Bob" to "2")
        open(cid)
        waitFor("the members") { present() == listOf(false, false) }
        menu(R.id.menu_mark_all)
        click(R.id.buttonMarkPresent)
        waitFor("everyone present") { present() == listOf(true, true) }
        assertTrue(serverMembers(cid).all { it.attendance?.clockInTime != null })
        menu(R.id.menu_mark_all)
        click(R.id.buttonMarkAbsent)
        waitFor("everyone absent") { present() == listOf(false, false) }
        assertTrue(serverMembers(cid).all { it.attendance?.clockInTime == null })
        rows.first().findViewById<View>(R.id.itemAttendanceButton).also { assertTrue(it.isShown) }.performClick()
        waitFor("Ann present") { present() == listOf(true, false) }
        TestSupport.loginPrefs().edit().putString(TestSupport.key(R.string.pref_key_login_token), "expired").commit()
        menu(R.id.menu_mark_all)
        click(R.id.buttonMarkPresent)
        val refused = System.currentTimeMillis() + 1000
        waitFor("the refused post") { System.currentTimeMillis() > refused }
        assertEquals(listOf(true, false), present())
    }

    /** J16: a member added from the menu is listed; the ID is required; phone and email land in their own fields. */
    @Test
    fun addMember() {
        val cid = seed("Ann" to "1")
        open(cid)
        waitFor("the members") { names() == listOf("Ann") }
        menu(R.id.menu_add_member)
        waitFor("the form") { dialogView(R.id.editTextName)?.isShown == true }
        type(R.id.editTextName, "Bob")
        click(R.id.buttonCreateMember)
        assertEquals("ID cannot be empty", (dialogView(R.id.editTextID) as EditText).error)
        type(R.id.editTextID, "2")
        type(R.id.editTextPhone, "5550100")
        type(R.id.editTextEmail, "bob@example.com")
        click(R.id.buttonCreateMember)
        toast("Student added successfully")
        waitFor("Bob listed") { names() == listOf("Ann", "Bob") }
        val bob = serverMembers(cid).first { it.name == "Bob" }
        assertEquals("5550100" to "bob@example.com", bob.mobile to bob.email)
    }

    /** J16: a taken name (403) and the member limit (481) are reported, and nothing is added. */
    @Test
    fun addMemberReportsTakenNameAndLimit() {
        TestSupport.server.setMemberLimit(email, 1)
        val cid = seed("Ann" to "1")
        open(cid)
        waitFor("the members") { names() == listOf("Ann") }
        menu(R.id.menu_add_member)
        waitFor("the form") { dialogView(R.id.editTextName)?.isShown == true }
        type(R.id.editTextName, "ann")
        type(R.id.editTextID, "2")
        click(R.id.buttonCreateMember)
        toast("Student name Already exist")
        type(R.id.editTextName, "Bob")
        click(R.id.buttonCreateMember)
        toast("Maximum students limit reached")
        assertEquals(listOf("Ann"), serverMembers(cid).map { it.name })
    }

    /**
     * J16: a long press offers edit, which saves the changes, and delete, which removes the member;
     * a delete the server refuses (401) is reported and the question stays.
     */
    @Test
    fun editAndDeleteFromLongPress() {
        val cid = seed("Ann" to "1", "Bob" to "2")
        open(cid)
        waitFor("the members") { names() == listOf("Ann", "Bob") }
        longPress("Ann", R.id.menu_edit)
        waitFor("the member's details") { text(R.id.editTextName) == "Ann" && text(R.id.editTextID) == "1" }
        type(R.id.editTextName, "Anna")
        click(R.id.buttonEditMember)
        toast("Data updated successfully")
        waitFor("the new name") { names() == listOf("Anna", "Bob") }
        longPress("Bob", R.id.menu_delete)
        waitFor("the question") { text(R.id.deleteTitle) == "Delete Bob?" }
        val token = TestSupport.loginPrefs().getString(TestSupport.key(R.string.pref_key_login_token), null)
        TestSupport.loginPrefs().edit().putString(TestSupport.key(R.string.pref_key_login_token), "expired").commit()
        click(R.id.buttonDeleteMember)
        toast("Error: 401")
        TestSupport.loginPrefs().edit().putString(TestSupport.key(R.string.pref_key_login_token), token).commit()
        click(R.id.buttonDeleteMember)
        toast("Bob deleted Successfully!")
        waitFor("Bob gone") { names() == listOf("Anna") }
        assertEquals(listOf("Anna"), serverMembers(cid).map { it.name })
    }

    /** J17: a session for the typed minutes shows its code and countdown; ending it shows the day's count. */
    @Test
    fun sessionStartsCountsDownAndEnds() {
        val cid = seed("Ann" to "1", "Bob" to "2")
        markPresent(cid, "Ann")
        open(cid)
        waitFor("the members") { names().size == 2 }
        home.findViewById<View>(R.id.fabFaceAttendance).performClick()
        waitFor("no session yet") { text(R.id.buttonSession) == "Start session" }
        type(R.id.editTextDuration, "5")
        click(R.id.buttonSession)
        waitFor("the code") { text(R.id.textCodeView).orEmpty().matches(Regex("\\d{6}")) && text(R.id.textTimer) == "300" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals("290", text(R.id.textTimer))
        click(R.id.buttonSession)
        waitFor("the count") { text(R.id.textEnd) == "Attendance Count : 1" }
        assertEquals(481, runCatching { runBlocking { api.getSessions(cid) } }.exceptionOrNull().let { (it as HttpException).code() })
    }

    /**
     * J17: with no members the enrol box is forced on; a session started elsewhere meanwhile
     * answers 482; a running session is shown again; one ended elsewhere answers 481 on End.
     */
    @Test
    fun sessionConflictsAndExpiry() {
        val cid = seed()
        open(cid)
        waitFor("the empty list") { home.findViewById<View>(R.id.layoutLoading).visibility != View.VISIBLE }
        home.findViewById<View>(R.id.fabFaceAttendance).performClick()
        waitFor("no session yet") { text(R.id.buttonSession) == "Start session" }
        val box = dialogView(R.id.checkbox) as CheckBox
        assertTrue(box.isChecked && !box.isEnabled)
        val code = runBlocking { api.createSession(cid, currentDate(), currentTime(), "5", true) }.data!!.code
        type(R.id.editTextDuration, "5")
        click(R.id.buttonSession)
        toast("Session Already exist")
        waitFor("the dialog closed") { dialogView(R.id.buttonSession) == null }
        home.findViewById<View>(R.id.fabFaceAttendance).performClick()
        waitFor("the running session") { text(R.id.textCodeView) == code && text(R.id.buttonSession) == "End session" }
        runBlocking { api.deleteSession(cid) }
        click(R.id.buttonSession)
        toast("Session already expired")
    }
}
