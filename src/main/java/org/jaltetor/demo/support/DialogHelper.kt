/*
 * Shows a confirm dialog where OK runs the caller's action and Cancel only closes it. Both public
 * entry points lead into one builder; the resource variant resolves its message string first.
 */
package org.jaltetor.demo.support

import android.app.AlertDialog
import android.content.Context
import androidx.annotation.StringRes
import org.jaltetor.demo.R

object DialogHelper {

  private fun buildDialog(context: Context, @StringRes title: Int, message: String, action: () -> Unit) {
    AlertDialog.Builder(context).apply {
      setTitle(title)
      // Back presses and outside taps cannot close the dialog, so the user must choose OK or
      // Cancel.
      setCancelable(false)
      setMessage(message)
      setPositiveButton(R.string.ok, ActionClickListener(title, message, action))
      setNegativeButton(R.string.cancel, DismissClickListener)
      show()
    }
  }

  fun showDialogRes(context: Context, @StringRes title: Int, @StringRes messageRes: Int, action: () -> Unit) {
    val messageText = context.getString(messageRes)
    buildDialog(context, title, messageText, action)
  }

  fun showDialog(context: Context, @StringRes title: Int, message: String, action: () -> Unit) {
    buildDialog(context, title, message, action)
  }
}
