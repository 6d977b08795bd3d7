/*
 * At startup, reads a base URL from private shared preferences, falling back to a fixed default,
 * and passes it with the app context to ApiClientFactory to build the Retrofit client. It then
 * initializes WorkManager with a verbose-logging configuration and, on Android 8.0 and later,
 * registers a low-importance notification channel.
 */
package com.obveren.attendance

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import app.attendance.collection.BaseApplication
import app.network.ApiClientFactory

class App: BaseApplication() {
    override fun onCreate() {
        super.onCreate()
        val config: Configuration = Configuration.Builder().apply {
            setMinimumLoggingLevel(android.util.Log.VERBOSE)
        }.build()

        val sharedPreferences = getSharedPreferences("com.obveren.attendance.SHARED_PREF_URL_KEY", Context.MODE_PRIVATE)
        // getString is typed as returning a nullable String, so the elvis operator repeats the
        // default to guarantee a non-null URL.
        val baseUrl = sharedPreferences.getString("com.obveren.attendance.SHARED_PREF_URL", "https://admin.portal.example") ?: "https://admin.portal.example"
        ApiClientFactory.buildRetrofit(baseUrl, applicationContext)

        WorkManagerImpl.initialize(this, config)
        // Notification channels exist only from API 26, so older versions skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "Location Service"
            val importance = NotificationManager.IMPORTANCE_LOW
            val mChannel = NotificationChannel("CHANNEL_ONE", name, importance)
            val notificationManager =
                getSystemService(NotificationManager::class.java) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
        }
    }
}
