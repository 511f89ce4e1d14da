/*
 * Applies the app theme, then starts Koin with core, data and UI modules.
 */
package org.jaltetor.demo

import android.app.Application
import org.jaltetor.demo.ext.isDebug
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Views inflated through the application context (Koin's LayoutInflater) need the app theme.
        setTheme(R.style.AppTheme)
        startKoin {
            // Registers this Application, which definitions obtain through get<Application>() and
            // get<Context>().
            androidContext(this@App)
            if (isDebug()) {
                androidLogger(Level.DEBUG)
            }
            // Modules load together, so one module's definitions may resolve types from another.
            modules(listOf(CoreModule.definitions, DataModule.definitions, uiModule))
        }
    }
}
