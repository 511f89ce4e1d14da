/*
 * Gates an action behind runtime permissions. withPermissions stores the action and asks the
 * system for the group's permissions. The activity must pass the result to
 * onRequestPermissionsResult, which runs the stored action only when every permission was granted.
 * On a denial it shows a snackbar instead: a retry if the system still allows asking, otherwise a
 * link to app settings. Only one action is pending at a time, so a second request replaces the
 * first.
 */
package org.jaltetor.demo.support

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import com.google.android.material.snackbar.Snackbar
import org.jaltetor.demo.R
import org.jaltetor.demo.base.BaseActivity

/**
 * Helper class for permission management
 */
class PermissionHelper(private val activity: BaseActivity) {

  private var pendingAction: () -> Unit = NoOpAction

  private fun requestPermissions(permissions: Array<String>) {
    ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSIONS_CODE)
  }

  private fun showDeniedMessage(permissions: Array<String>) {
    showSnackbar(R.string.permission_denied, RetryClickListener(this, permissions))
  }

  private fun showForbiddenMessage() {
    showSnackbar(R.string.permission_forbidden, ForbiddenClickListener(this))
  }

  private fun showSnackbar(@StringRes text: Int, listener: View.OnClickListener) {
    val view = activity.findViewById<View>(android.R.id.content)
    Snackbar.make(view, activity.getString(text), Snackbar.LENGTH_LONG)
      .setAction(activity.getString(R.string.ok), listener)
      .show()
  }

  fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    if (requestCode == REQUEST_PERMISSIONS_CODE) {
      permissions.forEachIndexed { i, permission ->
        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
          when {
            ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) -> showDeniedMessage(permissions)
            else -> showForbiddenMessage()
          }
          return
        }
      }
      pendingAction()
    }
  }

  fun withPermissions(type: PermissionGroup, action: () -> Unit) {
    // Before API 23, permissions are granted at install time, so the action runs at once without
    // storing it.
    if (Build.VERSION.SDK_INT < 23) {
      action()
    } else {
      pendingAction = action
      requestPermissions(type.permissions)
    }
  }

  companion object {
    private const val REQUEST_PERMISSIONS_CODE = 10253

    fun retryPermissionRequest(helper: PermissionHelper, permissions: Array<String>) {
      helper.requestPermissions(permissions)
    }

    /**
     * Lets the forbidden listener open this app's system settings, the one place left where a
     * permanently denied permission can still be granted.
     */
    fun openAppSettings(helper: PermissionHelper) {
      val uri = Uri.fromParts("package", helper.activity.packageName, null)
      helper.activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri))
    }
  }
}
