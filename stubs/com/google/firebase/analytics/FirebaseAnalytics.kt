// Stand-in for Firebase Analytics (firebase-analytics), which no package registry here serves:
// only the members the app calls. Nothing leaves the device: each event is kept in memory with
// its parameters and written to android.util.Log.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log

class FirebaseAnalytics internal constructor() {

    /** One logged event: its name and a copy of its parameters. */
    data class Event(val name: String, val params: Bundle)

    private val logged = mutableListOf<Event>()

    /** User id set by [setUserId], attached to later events by the real service. */
    @Volatile
    var userId: String? = null
        private set

    /** Events logged so far, oldest first. */
    val events: List<Event>
        get() = synchronized(logged) { logged.toList() }

    fun setUserId(id: String?) {
        userId = id
        Log.i(TAG, "setUserId($id)")
    }

    @Suppress("DEPRECATION") // Bundle.get, only to print the values
    fun logEvent(name: String, params: Bundle?) {
        val copy = if (params == null) Bundle() else Bundle(params)
        // Every event name is kept as given; the library checks names and parameters and drops
        // invalid events.
        synchronized(logged) { logged.add(Event(name, copy)) }
        Log.i(TAG, "logEvent($name, ${copy.keySet().sorted().associateWith { copy.get(it) }})")
    }

    /** Drops the kept events. */
    fun clearEvents() {
        synchronized(logged) { logged.clear() }
    }

    internal companion object {
        const val TAG = "FirebaseAnalytics"
        val instance = FirebaseAnalytics()
    }
}
