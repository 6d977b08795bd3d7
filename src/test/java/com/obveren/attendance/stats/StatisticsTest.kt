package com.obveren.attendance.stats

import android.graphics.Color
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.attendance.collection.CollectionCreateRequest
import app.attendance.collection.MemberCreateData
import app.network.ApiCall
import com.obveren.attendance.AppTest
import com.obveren.attendance.PostAttendanceData
import com.obveren.attendance.R
import com.obveren.attendance.TestSupport
import com.obveren.attendance.TestSupport.findText
import com.obveren.attendance.TestSupport.waitFor
import com.obveren.attendance.activities.home.HomeActivity
import com.obveren.attendance.fragments.map.MemberMapFragment
import com.obveren.attendance.utils.currentDate
import com.obveren.attendance.utils.currentTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatisticsTest : AppTest() {
    /**
     * A kiosk collection with Ann (clocked in at [5, 45] and out at [6, 46]), Bo (clocked in at
     * [7, 47]) and Cid (absent), seeded through the API.
     */
    private fun seedCollection(email: String): String = TestSupport.signIn(email).let { runBlocking {
        val api = ApiCall.service()
        val col = (api.createCollection(CollectionCreateRequest("Geo class", null)).data as Map<*, *>)["_id"] as String
        for ((name, points) in listOf("Ann" to listOf(listOf(5.0, 45.0), listOf(6.0, 46.0)), "Bo" to listOf(listOf(7.0, 47.0)), "Cid" to listOf())) {
            val id = (api.addMember(col, MemberCreateData(name, name, "$name@example.com", "555")).data as Map<*, *>)["_id"] as String
            points.forEach { api.postAttendance(col, id, PostAttendanceData(currentDate(), currentTime(), it, it)) }
        }
        col
    } }

    /** Home as the app starts it, then the statistics destination MemberFragment's menu would open. */
    private fun openStatistics(collectionId: String): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findNavController(R.id.homeNavHost).navigate(R.id.memberStatisticsFragment,
            bundleOf("collectionId" to collectionId, "collectionName" to "Geo class"))
        return home
    }

    private fun HomeActivity.rowButton(name: String): ImageButton? =
        findText(name)?.let { (it.parent as View).findViewById(R.id.itemAttendanceButton) }

    /**
     * J21: the statistics screen lists the date's members; a row's button marks that member. With
     * every member deleted and the list pulled again, a row on its way out does nothing and the
     * face button goes.
     */
    @Test
    fun statisticsListsMembersAndMarksOne() {
        val col = seedCollection("stats@example.com")
        val home = openStatistics(col)
        waitFor("the rows") { home.findText("Ann") != null && home.findText("Cid") != null }
        assertEquals(Color.GREEN, home.rowButton("Bo")!!.imageTintList!!.defaultColor)
        assertEquals(Color.RED, home.rowButton("Cid")!!.imageTintList!!.defaultColor)
        home.rowButton("Cid")!!.performClick()
        waitFor("Cid marked") { home.rowButton("Cid")?.imageTintList?.defaultColor == Color.GREEN }
        val cid = home.findText("Cid")!!.parent as View
        runBlocking { ApiCall.service().run { getMembers(col, currentDate(), null).data!!.forEach { deleteMember(col, it.memberId) } } }
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(home.findViewById(R.id.swipeLayout)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor("the empty list") { home.findViewById<RecyclerView>(R.id.recyclerView).childCount == 0 }
        cid.performClick()
        cid.findViewById<View>(R.id.itemAttendanceButton).performClick()
        assertFalse(home.findViewById<View>(R.id.fabFaceAttendance).isShown)
    }

    /** J21: the map menu opens the map with the geo-tagged members, clock-in and clock-out points apart. */
    @Test
    fun mapMenuOpensMapOfGeoTaggedMembers() {
        val home = openStatistics(seedCollection("map@example.com"))
        val toolbar = home.findViewById<Toolbar>(R.id.toolbar)
        waitFor("the map item") { toolbar.menu.findItem(R.id.menu_map)?.isVisible == true }
        toolbar.menu.performIdentifierAction(R.id.menu_map, 0)
        waitFor("the map") { home.findNavController(R.id.homeNavHost).currentDestination?.id == R.id.memberMapFragment }
        val map = home.supportFragmentManager.findFragmentById(R.id.homeNavHost)!!
            .childFragmentManager.primaryNavigationFragment as MemberMapFragment
        // The points the map callback draws: clock-in markers for Ann and Bo, clock-out for Ann.
        assertEquals(mapOf("Ann" to listOf(5.0, 45.0), "Bo" to listOf(7.0, 47.0)),
            map.viewModel.membersWithLocation.associate { it.name to it.attendance!!.geoIn })
        assertEquals(mapOf("Ann" to listOf(6.0, 46.0)), map.viewModel.membersWithClockOutLocation.associate { it.name to it.attendance!!.geoOut })
    }

    /** J21: a collection the server does not know (404) is reported on the statistics screen. */
    @Test
    fun unknownCollectionIsReported() {
        seedCollection("gone@example.com")
        val home = openStatistics("no-such-collection")
        waitFor("the 404 message") { home.findText("HTTP 404") != null }
    }
}
