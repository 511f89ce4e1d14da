/*
 * Drives activities under Robolectric. start builds and resumes an activity from an intent,
 * nextStarted polls for the next activity started from a given one, and launchApp chains the two
 * until no further activity starts. Time passes only inside idleUntil, which idles the main looper
 * with real sleeps between checks. touch and screenshot act on an activity that is already
 * running.
 */
package org.jaltetor.demo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Test helpers that run the app's screens under Robolectric, as Android would. */
object Screens {

    /** The launcher intent that the manifest declares. */
    fun launcherIntent(): Intent {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // The !! fails when the manifest declares no launcher activity for the package.
        return app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    }

    /** Creates, starts and resumes the activity that [intent] names. */
    fun start(intent: Intent): Activity {
        // The intent must name an explicit component, whose class is loaded and checked to be an
        // Activity.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // Robolectric's setup runs create, start, post-create, resume and visible in that order.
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
        // One last idle and check after the deadline, so a condition met during the final sleep is
        // still seen.
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    /** The next activity that [from] starts, within [millis]. */
    fun nextStarted(from: Activity, millis: Long = 5000): Intent? {
        var next: Intent? = null
        // Robolectric's nextStartedActivity takes the intent off the queue, so each call sees a
        // later start.
        idleUntil(millis) { shadowOf(from).nextStartedActivity?.also { next = it } != null }
        return next
    }

    /** Follows the activities that the launcher starts until none starts another; returns the last. */
    fun launchApp(millis: Long = 3000): Activity {
        var activity = start(launcherIntent())
        while (true) {
            // A screen that starts another later than millis after its own start ends the chain
            // there.
            val next = nextStarted(activity, millis) ?: return activity
            activity = start(next)
        }
    }

    /**
     * A finger put down on [view] at [from] and moved to [to] (fractions of its width, inside its
     * padding), through [activity]'s window as a touch screen sends it, once scrolled into sight;
     * [from] equal to [to] taps.
     */
    fun touch(activity: Activity, view: View, from: Float = 0.5f, to: Float = from) {
        // Asks the ancestors to scroll the whole view into sight, and true makes this immediate,
        // with no animation.
        view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
        shadowOf(Looper.getMainLooper()).idle()
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        // The width spans the content inside the padding, so a fraction of 0 is the left padding
        // edge and 1 is the right one.
        val width = view.width - view.paddingLeft - view.paddingRight
        val start = SystemClock.uptimeMillis()
        // Every event shares the down time start and lands on the view's vertical middle, and each
        // event is recycled after dispatch.
        fun send(action: Int, f: Float) = MotionEvent.obtain(start, SystemClock.uptimeMillis(), action,
            at[0] + view.paddingLeft + f * width, at[1] + view.height / 2f, 0).let { activity.dispatchTouchEvent(it); it.recycle() }
        send(MotionEvent.ACTION_DOWN, from)
        // Ten moves in equal steps. For example, from 0.2 to 0.7 goes 0.25, 0.3, and so on up to
        // 0.7.
        if (to != from) (1..10).forEach { send(MotionEvent.ACTION_MOVE, from + (to - from) * it / 10) }
        send(MotionEvent.ACTION_UP, to)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Draws [activity]'s window into a PNG under target/. */
    fun screenshot(activity: Activity, name: String): File {
        val view = activity.window.decorView
        // A window not yet laid out has zero size, so it falls back to 480 by 800.
        val width = view.width.takeIf { it > 0 } ?: 480
        val height = view.height.takeIf { it > 0 } ?: 800
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory, and its parent folders are created as
        // needed.
        val file = File("target/screens/$name.png").apply { parentFile!!.mkdirs() }
        // use closes the stream even when compress throws. PNG ignores the quality of 100.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
