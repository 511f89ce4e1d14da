// Stand-in for Firebase Crashlytics (firebase-crashlytics), which no package registry here serves:
// only the members the app calls. Nothing leaves the device: recorded exceptions are kept in memory
// and written to android.util.Log while collection is enabled.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    private val recorded = mutableListOf<Throwable>()

    /** Whether exceptions are recorded; on unless switched off. */
    @Volatile
    var isCrashlyticsCollectionEnabled: Boolean = true
        private set

    /** Non-fatal exceptions recorded so far, oldest first. */
    val recordedExceptions: List<Throwable>
        get() = synchronized(recorded) { recorded.toList() }

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        // Held only in memory here, so every process starts enabled; the library keeps this
        // setting across app launches.
        isCrashlyticsCollectionEnabled = enabled
    }

    /** Records [throwable] as a non-fatal exception. */
    fun recordException(throwable: Throwable) {
        if (!isCrashlyticsCollectionEnabled) return
        synchronized(recorded) { recorded.add(throwable) }
        Log.w("FirebaseCrashlytics", "recordException", throwable)
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
