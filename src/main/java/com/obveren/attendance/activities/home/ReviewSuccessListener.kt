/*
 * Logs a fixed message whenever a review task completes, whether it succeeded or failed.
 */
package com.obveren.attendance.activities.home

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import app.log.AppLog

object ReviewSuccessListener : OnCompleteListener<Void?> {

    override fun onComplete(task: Task<Void?>) {

        AppLog.log("success")
    }
}
