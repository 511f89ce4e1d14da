/*
 * Observes LiveData for this owner's lifecycle by wrapping the lambda in ObserverAdapter.
 */
package org.jaltetor.demo.ext

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

fun <T> LifecycleOwner.observe(data: LiveData<T>, observer: (T) -> Unit) {
    data.observe(this, ObserverAdapter(observer))
}
