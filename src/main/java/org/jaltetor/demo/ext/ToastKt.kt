/*
 * Shows a long toast from a string resource or a literal message.
 */
package org.jaltetor.demo.ext

import android.content.Context
import android.widget.Toast

fun Context.showToast(resId: Int) =
    Toast.makeText(this, resId, Toast.LENGTH_LONG).show()

fun Context.showToastMessage(message: String) {
    Toast.makeText(this, message , Toast.LENGTH_LONG).show()
}
