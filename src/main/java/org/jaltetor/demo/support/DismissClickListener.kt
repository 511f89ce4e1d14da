/*
 * Shared stateless button handler that only closes its dialog.
 */
package org.jaltetor.demo.support

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface, which: Int) {
    dialog.dismiss()
  }
}
