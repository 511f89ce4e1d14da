/*
 * Forwards the screen's network requests to the enumerator inside coroutines started with launch,
 * and turns ConnectionListener callbacks into LiveData streams that the screen observes. Logout
 * and onDisconnected share the resetPending flag, so one disconnect is reported either as a reset
 * or as a plain disconnect. The configuration property has no state of its own and reads and
 * writes dataStore directly.
 */
package org.jaltetor.demo.ui.network

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch
import org.jaltetor.demo.base.BaseViewModel
import org.jaltetor.demo.connection.ConnectionListener
import org.jaltetor.demo.connection.ConnectionMode
import org.jaltetor.demo.data.models.Configuration

class NetworkActivityVM : BaseViewModel() {

    var configuration: Configuration
        get() = dataStore.configuration
        set(value) {
            dataStore.configuration = value
        }

    /**
     * Becomes true only through onAllBondsCleared(true), and nothing in this class sets it back to
     * false.
     */
    var bondsCleared = false

    // Set when logout has to wait for the service before signalling the reset
    private var resetPending = false

    /**
     * First clears the stored connection and the nodes. Then it either disconnects, in which case
     * the reset is posted later from onDisconnected, or it posts the reset right away.
     */
    fun logout() {
        launch {
            dataStore.resetConnection()
            database.deleteNodes()
            if (enumerator.isConnected()) {
                // Set before disconnect() so the following onDisconnected emits a reset instead of
                // disconnected.
                resetPending = true
                enumerator.disconnect()
            } else {
                // With no connection, the reset is posted here rather than waiting for
                // onDisconnected.
                resetTrigger.postValue(Unit)
            }
        }
    }

    fun networkDiscovery() {
        launch {
            enumerator.discoverNetwork()
        }
    }

    fun reconnect() {
        launch {
            enumerator.reconnect()
        }
    }

    /**
     * Except for logout's direct post, the LiveData fields receive values only through callback,
     * so those values reach observers only after this call.
     */
    fun registerCallback() {
        enumerator.setCallback(callback)
    }

    fun bondedDevices() {
        launch {
            enumerator.requestBondedDevices()
        }
    }

    fun clearAllBonds() {
        launch {
            enumerator.clearAllBonds()
        }
    }

    fun clearAllBondsFromCoordinator() {
        launch {
            enumerator.clearAllBondsFromCoordinator()
        }
    }

    /**
     * Each handler publishes with postValue, so it works from any thread.
     */
    private val callback = object : ConnectionListener {
        override fun onAllBondsCleared(enabled: Boolean) {
            launch {
                // Nodes are deleted and bondsCleared set only on success; the flag is published
                // either way.
                if (enabled) {
                    database.deleteNodes()
                    bondsCleared = true
                }
                clearBondsResultTrigger.postValue(enabled)
            }
        }

        // A null array is passed on to bondedDeviceIds observers unchanged.
        override fun onBondedDevices(data: IntArray?) {
            bondedIdsTrigger.postValue(data)
        }

        override fun onDisconnected(mode: ConnectionMode) {
            // resetPending decides which event one onDisconnected produces.
            if (resetPending)
                // Nothing clears resetPending, so once logout has set it, every later
                // onDisconnected also posts a reset.
                resetTrigger.postValue(Unit)
            else
                disconnectedTrigger.postValue(Unit)
        }

        // Only errorMessage is published, and mode and errorCode are not passed on.
        override fun onError(mode: ConnectionMode, errorCode: Int, errorMessage: String) {
            errorTrigger.postValue(errorMessage)
        }

        override fun onNetworkDiscovered(count: Int?) {
            discoveryCountTrigger.postValue(count)
        }
    }

    /**
     * LiveData keeps its last value, so a newly attached observer receives the most recent event
     * again.
     */
    private val resetTrigger = MutableLiveData<Unit>()
    val resetEvents: LiveData<Unit>
        get() = resetTrigger

    private val errorTrigger = MutableLiveData<String>()
    val errors: LiveData<String>
        get() = errorTrigger

    private val disconnectedTrigger = MutableLiveData<Unit>()
    val disconnected: LiveData<Unit>
        get() = disconnectedTrigger

    private val discoveryCountTrigger = MutableLiveData<Int?>()
    val discoveryCount: LiveData<Int?>
        get() = discoveryCountTrigger

    private val bondedIdsTrigger = MutableLiveData<IntArray?>()
    val bondedDeviceIds: LiveData<IntArray?>
        get() = bondedIdsTrigger

    private val clearBondsResultTrigger = MutableLiveData<Boolean>()
    val clearBondsResult: LiveData<Boolean>
        get() = clearBondsResultTrigger
}
