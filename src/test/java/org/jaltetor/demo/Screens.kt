package org.jaltetor.demo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Test helpers that run the app's screens under Robolectric, as Android would. */
object Screens {

    /** The launcher intent that the manifest declares. */
    fun launcherIntent(): Intent {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        return app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    }

    /** Creates, starts and resumes the activity that [intent] names. */
    fun start(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Idles the main looper until [done] holds or [millis] pass; returns whether it held. */
    fun idleUntil(millis: Long = 5000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    /** The next activity that [from] starts, within [millis]. */
    fun nextStarted(from: Activity, millis: Long = 5000): Intent? {
        var next: Intent? = null
        idleUntil(millis) { shadowOf(from).nextStartedActivity?.also { next = it } != null }
        return next
    }

    /** Follows the activities that the launcher starts until none starts another; returns the last. */
    fun launchApp(millis: Long = 3000): Activity {
        var activity = start(launcherIntent())
        while (true) {
            val next = nextStarted(activity, millis) ?: return activity
            activity = start(next)
        }
    }

    /** Draws [activity]'s window into a PNG under target/. */
    fun screenshot(activity: Activity, name: String): File {
        val view = activity.window.decorView
        val width = view.width.takeIf { it > 0 } ?: 480
        val height = view.height.takeIf { it > 0 } ?: 800
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
