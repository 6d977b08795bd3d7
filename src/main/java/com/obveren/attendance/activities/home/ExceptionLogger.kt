/*
 * Logs the exception of any failed Play services task through AppLog.
 */
package com.obveren.attendance.activities.home

import com.google.android.gms.tasks.OnFailureListener
import app.log.AppLog

object ExceptionLogger : OnFailureListener {

    override fun onFailure(e: Exception) {

        AppLog.logError(e)
    }
}
