package org.jaltetor.demo.ext

import androidx.lifecycle.Observer

// Forwards LiveData changes to a Kotlin function
internal class ObserverAdapter<T>(private val observer: (T) -> Unit) : Observer<T> {
    /**
     * LiveData calls this on the main thread for each new value.
     */
    override fun onChanged(arg: T) {
        observer(arg)
    }
}
