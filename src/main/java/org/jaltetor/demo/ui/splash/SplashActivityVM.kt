/*
 * Decides where the app goes after the splash. connect routes to the broker if enumerator is
 * already connected. If the saved mode is web socket, it tries a connection with the stored
 * address; otherwise it routes to login. The outcome of that attempt arrives through modeListener,
 * which registerListener must attach first. Any disconnect or error resets the saved mode to
 * UNKNOWN, so the next connect goes straight to login instead of retrying.
 */
package org.jaltetor.demo.ui.splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jaltetor.demo.base.BaseViewModel
import org.jaltetor.demo.connection.ConnectionListener
import org.jaltetor.demo.connection.ConnectionMode

class SplashActivityVM : BaseViewModel() {

    enum class Destination {
        ACTIVITY_BROKER, ACTIVITY_LOGIN;
    }

    private val navigation = MutableLiveData<Destination>()
    val navigationLive: LiveData<Destination>
        get() = navigation

    private val modeListener = object : ConnectionListener {

        override fun onConnected(mode: ConnectionMode) {
            navigation.postValue(Destination.ACTIVITY_BROKER)
        }

        override fun onDisconnected(mode: ConnectionMode) {
            dataStore.connectionMode = ConnectionMode.UNKNOWN
            navigation.postValue(Destination.ACTIVITY_LOGIN)
        }

        override fun onError(mode: ConnectionMode, errorCode: Int, errorMessage: String) {
            dataStore.connectionMode = ConnectionMode.UNKNOWN
            navigation.postValue(Destination.ACTIVITY_LOGIN)
        }
    }

    fun connect(delayMillis: Long = 0) {
        launch {
            // Zero or a negative value skips the wait; SplashActivity passes 1000 in release
            // builds.
            if (delayMillis > 0) {
                delay(delayMillis)
            }
            if (enumerator.isConnected()) {
                navigation.postValue(Destination.ACTIVITY_BROKER)
            } else {
                when (dataStore.connectionMode) {
                    ConnectionMode.WEB_SOCKET -> dataStore.webSocketLogin.address.apply {
                        enumerator.connect(this)
                    }
                    else -> navigation.postValue(Destination.ACTIVITY_LOGIN)
                }
            }
        }
    }

    fun registerListener() {
        enumerator.setCallback(modeListener)
    }
}
