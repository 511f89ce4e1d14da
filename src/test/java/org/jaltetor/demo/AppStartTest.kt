/*
 * Checks under Robolectric that the launcher intent starts the splash screen, and that the splash
 * then opens a login screen with at least one shown text field and one shown button.
 */
package org.jaltetor.demo

import android.widget.Button
import android.widget.EditText
import org.jaltetor.demo.ui.login.LoginActivity
import org.jaltetor.demo.ui.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @After
    fun tearDown() {
        // Stops the Koin context the app started, so the next test's application can start it
        // again.
        stopKoin()
    }

    @Test
    fun launcherOpensLoginOnFreshInstall() {
        val splash = Screens.start(Screens.launcherIntent())
        assertTrue(splash is SplashActivity)
        // The !! fails the test if the splash starts nothing within the default five seconds.
        val login = Screens.start(Screens.nextStarted(splash)!!)
        assertEquals(LoginActivity::class.java, login.javaClass)
        // The condition never holds, so the main looper is idled for the full second before the
        // views are counted.
        Screens.idleUntil(1000) { false }
        val root = login.window.decorView
        assertTrue(countOf(root, EditText::class.java) >= 1)
        assertTrue(countOf(root, Button::class.java) >= 1)
    }

    private fun countOf(view: android.view.View, type: Class<*>): Int {
        // Only shown views count, so hidden fields or buttons are skipped.
        var count = if (type.isInstance(view) && view.isShown) 1 else 0
        if (view is android.view.ViewGroup) {
            for (i in 0 until view.childCount) count += countOf(view.getChildAt(i), type)
        }
        return count
    }
}
