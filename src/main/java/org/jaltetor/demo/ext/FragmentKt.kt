package org.jaltetor.demo.ext

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * All these helpers do nothing when the fragment has no attached activity.
 */
fun Fragment.hideKeyboard() {
    activity?.hideKeyboard()
}

fun <T : Activity> Fragment.startNewTask(target: Class<T>, bundle: Bundle? = null) {
    activity?.startNewTask(target, bundle)
}

fun Fragment.toast(resId: Int) {
    activity?.toast(resId)
}

fun Fragment.toast(message: String) {
    activity?.toast(message)
}
