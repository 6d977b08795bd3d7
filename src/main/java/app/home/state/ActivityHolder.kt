package app.home.state

import com.obveren.attendance.activities.home.HomeActivity

/**
 * Gives listeners the home screen they report to.
 */
interface ActivityHolder {
    val activity: HomeActivity
}
