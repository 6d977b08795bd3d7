package com.obveren.attendance

import android.graphics.Bitmap
import android.graphics.Canvas
import com.obveren.attendance.TestSupport.waitFor
import com.obveren.attendance.activities.home.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): runs the app in its host, Robolectric, against the stub server,
 * signs in with an account the stub server is given, and saves a screenshot of each screen it
 * reaches under target/screenshots.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test
    fun start() {
        TestSupport.server.addAccount("owner@example.com", "secret", false)
        val login = TestSupport.loginForm("owner@example.com", kiosk = true)
        screenshot(login, "1-sign-in")
        login.binding.layoutButton.performClick()
        waitFor("the home screen") { shadowOf(login).nextStartedActivity != null }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        repeat(30) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(50) }
        screenshot(home, "2-home")
    }

    private fun screenshot(activity: android.app.Activity, name: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screenshots/$name.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.absolutePath}")
    }
}
