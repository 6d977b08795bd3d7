/*
 * A stateless singleton, so the same instance can be passed to each ads initialization call; its
 * callback returns without reading the status.
 */
package com.obveren.attendance.activities.home

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

/**
 * Ads initialization result is deliberately ignored.
 */
object NoOpInitializationListener : OnInitializationCompleteListener {

    override fun onInitializationComplete(status: InitializationStatus) {}
}
