/*
 * Dialog button handler that closes the dialog first and then runs the caller's action.
 */
package org.jaltetor.demo.support

import android.content.DialogInterface
import androidx.annotation.StringRes

internal class ActionClickListener(@StringRes title: Int, message: String, private val action: () -> Unit) :
  DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface, which: Int) {
    dialog.dismiss()
    action()
  }
}
