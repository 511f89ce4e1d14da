// Stand-in for Firebase Analytics' Kotlin extensions (firebase-analytics-ktx), which no package
// registry here serves: only the members the app calls.
package com.google.firebase.analytics.ktx

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

/** The one analytics instance of the app. */
val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.instance

/** Logs [name] with the parameters that [block] puts into a [ParametersBuilder]. */
inline fun FirebaseAnalytics.logEvent(name: String, block: ParametersBuilder.() -> Unit) {
    logEvent(name, ParametersBuilder().apply(block).bundle)
}

/** Collects event parameters; the values an event may carry are String, Long, Double or Bundle. */
class ParametersBuilder {
    val bundle = Bundle()

    fun param(key: String, value: String) = bundle.putString(key, value)

    fun param(key: String, value: Long) = bundle.putLong(key, value)

    fun param(key: String, value: Double) = bundle.putDouble(key, value)

    fun param(key: String, value: Bundle) = bundle.putBundle(key, value)
}
