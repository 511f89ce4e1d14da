package org.jaltetor.demo.ext

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder

// Logs the event with an empty parameter bundle
fun FirebaseAnalytics.logEvent(name: String) = logEvent(name, ParametersBuilder().bundle)
