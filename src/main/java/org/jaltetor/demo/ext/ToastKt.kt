package org.jaltetor.demo.ext

import android.content.Context
import android.widget.Toast

/**
 * Both overloads show the toast for the long duration.
 */
fun Context.toast(resId: Int) =
    Toast.makeText(this, resId, Toast.LENGTH_LONG).show()

fun Context.toast(message: String) {
    Toast.makeText(this, message , Toast.LENGTH_LONG).show()
}
