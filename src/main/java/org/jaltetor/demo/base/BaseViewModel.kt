/*
 * Gives view models lazily resolved Koin dependencies and a coroutine scope on the Default
 * dispatcher. The scope is cancelled when the view model is cleared.
 */
package org.jaltetor.demo.base

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.jaltetor.demo.connection.Enumerator
import org.jaltetor.demo.data.AppPreferences
import org.jaltetor.demo.data.IqrfDatabase
import org.jaltetor.demo.ext.classTag
import org.jaltetor.demo.network.RestClient
import org.jaltetor.demo.nfc.SmartCodeDecoder
import org.koin.core.KoinComponent
import org.koin.core.get
import timber.log.Timber
import kotlin.coroutines.CoroutineContext

abstract class BaseViewModel : ViewModel(), CoroutineScope, KoinComponent {

    /**
     * Each dependency is fetched from Koin only on first access; NONE means no locking, so first
     * reads should come from one thread.
     */
    internal val service by lazy(LazyThreadSafetyMode.NONE) {
        get<RestClient>()
    }

    protected val smartCodeDecoder by lazy(LazyThreadSafetyMode.NONE) {
        get<SmartCodeDecoder>()
    }

    internal val enumerator by lazy(LazyThreadSafetyMode.NONE) {
        get<Enumerator>()
    }

    internal val database by lazy(LazyThreadSafetyMode.NONE) {
        get<IqrfDatabase>()
    }

    protected val dataStore by lazy(LazyThreadSafetyMode.NONE) {
        get<AppPreferences>()
    }

    /**
     * The supervisor job keeps one failed child from cancelling the others. Default is a
     * background pool, so UI work must switch dispatchers.
     */
    private val job = SupervisorJob()
    private val dispatcher = Dispatchers.Default + job
    override val coroutineContext: CoroutineContext
        get() = dispatcher

    override fun onCleared() {
        Timber.tag(classTag).d("onCleared()")
        // Cancels the supervisor job and, with it, every coroutine still running in this scope.
        coroutineContext.cancel()
        super.onCleared()
    }
}
