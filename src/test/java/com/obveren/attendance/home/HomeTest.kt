/*
 * Robolectric tests of where HomeActivity lands after sign-in and how it behaves there. The kiosk
 * test signs in and builds Home, then waits for collectionFragment. It reads the activity's own
 * HomeActivityViewModel to set the title, swaps search and toolbar, and checks that a double back
 * finishes the activity. A second Home then logs out through the menu and its confirmation dialog.
 * The individual test only checks the other start destination.
 */
package com.obveren.attendance.home

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import app.home.state.HomeActivityViewModel
import com.obveren.attendance.AppTest
import com.obveren.attendance.R
import com.obveren.attendance.TestSupport
import com.obveren.attendance.TestSupport.key
import com.obveren.attendance.TestSupport.loginPrefs
import com.obveren.attendance.TestSupport.waitFor
import com.obveren.attendance.activities.home.HomeActivity
import com.obveren.attendance.activities.login.LogInActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {
    /**
     * J6: a kiosk login lands on the collection list under the toolbar action bar, the configuration
     * loads, the title follows setTitle, the search bar swaps with the toolbar and a double back
     * exits. J7: menu_log_out on the list clears the login and opens LogInActivity.
     */
    @Test
    fun kioskHomeRoutesTitlesSearchesExitsAndLogsOut() {
        TestSupport.signIn("home@example.com")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val navController = home.findNavController(R.id.homeNavHost)
        waitFor("the collection list") { navController.currentDestination?.id == R.id.collectionFragment }
        // ViewModelProvider(home) returns the instance scoped to this activity, so setTitle here
        // reaches its action bar.
        val viewModel = ViewModelProvider(home)[HomeActivityViewModel::class.java]
        waitFor("the configuration") { viewModel.getCollectionConfig() != null }
        viewModel.setTitle("class a")
        // "class a" is shown as "Class a", with only the first letter capitalized.
        waitFor("the title") { home.supportActionBar?.title == "Class a" }
        home.showSearch(true)
        assertTrue(home.findViewById<View>(R.id.searchLayout).isShown && !home.findViewById<View>(R.id.toolbar).isShown)
        home.showSearch(false)
        // The first back press leaves the activity running; only the second, right after, finishes
        // it.
        home.onBackPressed()
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)

        // A fresh Home is needed because the first one is finishing.
        val again = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitFor("the collection list") { again.findNavController(R.id.homeNavHost).currentDestination?.id == R.id.collectionFragment }
        // clickMenuItem returns true only if the item was handled; the log-out opens a
        // confirmation dialog.
        assertTrue(shadowOf(again).clickMenuItem(R.id.menu_log_out))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the sign-in screen") { shadowOf(again).nextStartedActivity?.component?.className == LogInActivity::class.java.name }
        // The default is true, so this passes only if the login state is stored as false.
        assertFalse(loginPrefs().getBoolean(key(R.string.pref_key_login_state), true))
    }

    /** J6: an individual login lands on the individual collections. */
    @Test
    fun individualHomeRoutesToIndividualCollections() {
        // individual = true makes Home start on individualCollection instead of the collection
        // list.
        TestSupport.signIn("solo-home@example.com", individual = true)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitFor("the individual collections") {
            home.findNavController(R.id.homeNavHost).currentDestination?.id == R.id.individualCollection
        }
    }
}
