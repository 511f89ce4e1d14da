/*
 * Extension helpers on Activity: a typed input method service lookup, hiding the soft keyboard
 * from the focused view, and launching a target class by explicit Intent, adding extras only when
 * a bundle is given.
 */
package org.jaltetor.demo.ext

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.InputMethodManager

fun Activity.inputMethodManager(): InputMethodManager {
    return getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}

fun Activity.hideKeyboard() {
    // Without a focused view there is no window token, so nothing is hidden.
    this.currentFocus?.let {
        inputMethodManager().hideSoftInputFromWindow(it.windowToken, 0)
    }
}

fun <T : Activity> Activity.startActivity(target: Class<T>, bundle: Bundle? = null) {
    Intent(this, target).apply {
        bundle?.let { putExtras(it) }
        startActivity(this)
    }
}

fun <T : Activity> Activity.startActivityForResult(target: Class<T>, requestCode: Int, bundle: Bundle? = null) {
    Intent(this, target).apply {
        bundle?.let { putExtras(it) }
        startActivityForResult(this, requestCode)
    }
}

fun <T : Activity> Activity.startNewTask(target: Class<T>, bundle: Bundle? = null) {
    // makeRestartActivityTask clears the task so the target becomes its root, and this activity
    // then finishes as well.
    Intent.makeRestartActivityTask(Intent(this, target).component).apply {
        bundle?.let { putExtras(it) }
        startActivity(this)
    }
    finish()
}
