/*
 * Saves a screenshot of the screen the launch chain settles on and prints its path. It asserts
 * nothing, so it fails only when launching or drawing throws.
 */
package org.jaltetor.demo

import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app under Robolectric from its launcher activity, follows the screens it opens and
 * saves the one it reaches as target/screens/start.png (`mvn -B test -Dtest=StartApp`).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @After
    fun tearDown() {
        // Stopping Koin lets a later test in the same JVM start the app's Koin context again.
        stopKoin()
    }

    @Test
    fun start() {
        val activity = Screens.launchApp()
        println("StartApp: reached ${activity.javaClass.simpleName}, saved ${Screens.screenshot(activity, "start").absolutePath}")
    }
}
