package com.obveren.attendance.activities.home

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

/**
 * Ads initialization result is deliberately ignored.
 */
object NoOpInstallListener : OnInitializationCompleteListener {

    override fun onInitializationComplete(installState: InitializationStatus) {}
}
