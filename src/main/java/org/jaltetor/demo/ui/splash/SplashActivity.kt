/*
 * Splash screen that hooks up the view model's connection listener and navigation observer, picks
 * a Timber tree, then asks the view model to connect.
 */
package org.jaltetor.demo.ui.splash

import android.os.Bundle
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import org.jaltetor.demo.R
import org.jaltetor.demo.base.BaseActivity
import org.jaltetor.demo.ext.isDebug
import org.jaltetor.demo.ext.observe
import org.jaltetor.demo.support.CrashlyticsTree
import timber.log.Timber

class SplashActivity : BaseActivity(R.layout.activity_splash) {

    private companion object {
        /**
         * One second, or 1000 ms; release builds wait this long before connecting, and debug
         * builds do not wait.
         */
        private val DELAY_MILLIS = TimeUnit.SECONDS.toMillis(1)
    }

    private val viewModel by lazy(LazyThreadSafetyMode.NONE, SplashViewModelLazy(this, null, null))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener is set before connect so that a connection result cannot arrive with no
        // callback in place.
        launch {
            // listen for connection events
            viewModel.registerListener()
            // register navigation listener
            observe(viewModel.navigationLive, NavigateObserver(this@SplashActivity))
            // start connecting
            if (isDebug()) {
                Timber.plant(Timber.DebugTree())
                viewModel.connect()
            } else {
                Timber.plant(CrashlyticsTree())
                viewModel.connect(DELAY_MILLIS)
            }
        }
    }
}
