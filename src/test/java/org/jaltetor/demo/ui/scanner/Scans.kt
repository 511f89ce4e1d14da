/*
 * Runs the QR scan flow without a camera. It answers the caller's camera permission request,
 * builds the ScanActivity the caller started and waits for its ZXingScannerView. It then calls the
 * view's private result handler with a QR result carrying the text. The scanner's result code and
 * intent are delivered to the caller, so the caller's result handling runs as it would after a
 * real scan. Each check fails at once if a step of the flow did not happen.
 */
package org.jaltetor.demo.ui.scanner

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.view.ViewGroup
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.jaltetor.demo.Screens
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The QR path for tests: the camera is replaced by handing a decoded text to the scanner's handler. */
object Scans {
    /**
     * Grants the camera permission that [caller] asked for, opens the scanner it started, shows
     * it [text] and returns the scanner's result to [caller].
     */
    fun scan(caller: Activity, text: String) {
        val asked = shadowOf(caller).lastRequestedPermission!!
        check(asked.requestedPermissions.contains(Manifest.permission.CAMERA))
        shadowOf(caller.application).grantPermissions(Manifest.permission.CAMERA)
        // Every requested permission is answered as granted, with one result per requested
        // permission.
        caller.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        val started = shadowOf(caller).nextStartedActivityForResult!!
        check(started.intent.component!!.className == ScanActivity::class.java.name)
        val scanner = Robolectric.buildActivity(ScanActivity::class.java, started.intent).setup().get()
        var view: ZXingScannerView? = null
        // The scanner view can appear after setup, so the first child of the content view is
        // polled until it is a ZXingScannerView.
        check(Screens.idleUntil { view = scanner.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as? ZXingScannerView; view != null })
        // mResultHandler is a private field of the library view, so reflection is used to reach
        // the handler the activity set.
        val handler = ZXingScannerView::class.java.getDeclaredField("mResultHandler").apply { isAccessible = true }
            .get(view) as ZXingScannerView.ResultHandler
        handler.handleResult(Result(text, null, null, BarcodeFormat.QR_CODE))
        check(Screens.idleUntil { scanner.isFinishing })
        shadowOf(caller).receiveResult(started.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
    }
}
