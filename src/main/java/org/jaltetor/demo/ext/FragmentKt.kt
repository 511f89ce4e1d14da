/*
 * Fragment helpers that forward to the host activity's keyboard, task and toast extensions; when
 * the fragment is detached, activity is null and nothing happens.
 */
package org.jaltetor.demo.ext

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment

fun Fragment.hideKeyboard() {
    activity?.hideKeyboard()
}

fun <T : Activity> Fragment.startNewTask(target: Class<T>, bundle: Bundle? = null) {
    activity?.startNewTask(target, bundle)
}

fun Fragment.showToast(resId: Int) {
    activity?.showToast(resId)
}

fun Fragment.showToastMessage(message: String) {
    activity?.showToastMessage(message)
}
