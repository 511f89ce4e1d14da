/*
 * Timber tree that sends only error-level logs carrying a Throwable to Crashlytics as non-fatal
 * exceptions and drops every other log call.
 */
package org.jaltetor.demo.support

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

class CrashlyticsTree : Timber.Tree() {

  private val crashlytics = FirebaseCrashlytics.getInstance().apply {
    setCrashlyticsCollectionEnabled(true)
  }

  override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
    if (priority == Log.ERROR && t != null) {
      crashlytics.recordException(t)
    }
  }
}
