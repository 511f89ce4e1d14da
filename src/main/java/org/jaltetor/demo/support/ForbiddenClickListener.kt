/*
 * A click handler that keeps the PermissionHelper it passes to openAppSettings; every click opens
 * the settings page again.
 */
package org.jaltetor.demo.support

import android.view.View

internal class ForbiddenClickListener(private val owner: PermissionHelper) : View.OnClickListener {
  override fun onClick(v: View) {
    // The system no longer asks for a permission denied for good, so its settings page is opened.
    PermissionHelper.openAppSettings(owner)
  }
}
