/*
 * Drives the camera permission flow that BrokerActivity's QR menu item starts, answering through
 * onRequestPermissionsResult and then checking which activity starts and which snackbar appears. A
 * result with a different request code is ignored. A denial where a rationale should be shown
 * offers to ask again, and granting then opens ScanActivity. A denial without a rationale offers
 * to open the app's settings page.
 */
package org.jaltetor.demo.support

import android.Manifest
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.jaltetor.demo.R
import org.jaltetor.demo.Screens
import org.jaltetor.demo.ui.broker.BrokerActivity
import org.jaltetor.demo.ui.scanner.ScanActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The permission result branches, as the broker screen's QR scanner asks for the camera. */
@RunWith(RobolectricTestRunner::class)
class PermissionHelperTest {
    /**
     * The activity is built and set up as a field, so each test starts from a fresh screen.
     */
    private val broker = Robolectric.buildActivity(BrokerActivity::class.java).setup().get()

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Returns the request so tests can answer it with its own code and permissions.
     */
    private fun askCamera() = shadowOf(broker).run {
        clickMenuItem(R.id.action_qr_code)
        lastRequestedPermission.also { assertEquals(listOf(Manifest.permission.CAMERA), it.requestedPermissions.toList()) }
    }

    /**
     * The condition never holds, so idleUntil waits out the full 300 ms and lets the posted UI
     * work run.
     */
    private fun answer(request: org.robolectric.shadows.ShadowActivity.PermissionsRequest, result: Int, code: Int = request.requestCode) {
        broker.onRequestPermissionsResult(code, request.requestedPermissions, intArrayOf(result))
        Screens.idleUntil(300) { false }
    }

    /** The next activity started, other than the system's permission request. */
    private fun launched() = generateSequence { shadowOf(broker).nextStartedActivity }.firstOrNull { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }

    /**
     * Depth-first search of the view tree, returning the first match or null.
     */
    private fun find(view: View, match: (View) -> Boolean): View? =
        if (match(view)) view else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), match) } }

    /** Clicks the action of the snackbar that says [text]. */
    private fun snackbarAction(text: Int) {
        // The message TextView is found by its text; the action button is then looked for under
        // the message's parent.
        val message = find(broker.window.decorView) { it is TextView && it.text == broker.getString(text) }!!
        find(message.parent as View) { it.id == com.google.android.material.R.id.snackbar_action }!!.performClick()
    }

    @Test
    fun deniedOffersToAskAgainAndGrantedRunsTheAction() {
        val request = askCamera()
        // Request code 1 is not the code of the camera request, so even a grant starts nothing.
        answer(request, PackageManager.PERMISSION_GRANTED, code = 1)
        assertNull(launched())

        // With a rationale due, a denial shows the permission_denied snackbar, whose action asks
        // again.
        shadowOf(broker.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        answer(request, PackageManager.PERMISSION_DENIED)
        assertNull(launched())
        snackbarAction(R.string.permission_denied)
        val again = shadowOf(broker).lastRequestedPermission
        // Asking again makes a new request object.
        assertNotSame(request, again)
        assertEquals(listOf(Manifest.permission.CAMERA), again.requestedPermissions.toList())

        answer(again, PackageManager.PERMISSION_GRANTED)
        // A grant for the matching request runs the pending action, which opens the scanner.
        assertEquals(ScanActivity::class.java.name, launched()!!.component!!.className)
    }

    @Test
    fun deniedForGoodOpensTheAppSettings() {
        // The rationale flag is left false here, so the denial counts as final and shows
        // permission_forbidden.
        answer(askCamera(), PackageManager.PERMISSION_DENIED)
        snackbarAction(R.string.permission_forbidden)
        val settings = launched()!!
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings intent targets this app through a "package:" URI.
        assertEquals("package:${broker.packageName}", settings.data.toString())
    }
}
