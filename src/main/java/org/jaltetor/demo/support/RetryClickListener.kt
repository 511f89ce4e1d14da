/*
 * Snackbar action that asks the system again for the same permissions through the owning helper.
 */
package org.jaltetor.demo.support

import android.view.View

internal class RetryClickListener(private val owner: PermissionHelper, private val permissions: Array<String>) : View.OnClickListener {
  override fun onClick(v: View) {
    PermissionHelper.retryPermissionRequest(owner, permissions)
  }
}
