/*
 * Turns the enumerator's connection callbacks into a state LiveData for the broker login screen
 * and persists the entered login in dataStore.
 */
package org.jaltetor.demo.ui.login.connection

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import org.jaltetor.demo.base.BaseViewModel
import org.jaltetor.demo.connection.ConnectionListener
import org.jaltetor.demo.connection.ConnectionMode
import org.jaltetor.demo.data.models.WebSocketLogin

class WebSocketLoginViewModel : BaseViewModel() {

    enum class ConnectionState {
        IDLE, CONNECTING, CONNECTED, ERROR
    }

    private val _state = MutableLiveData<ConnectionState>()
    val state: LiveData<ConnectionState> = _state

    fun connect(url: String, name: String, password: String) {
        // CONNECTING is posted and the login, password included, is saved before the enumerator
        // starts connecting to url.
        _state.postValue(ConnectionState.CONNECTING)
        saveLogin(url, name, password)
        enumerator.connect(url)
    }

    fun resetState() {
        _state.postValue(ConnectionState.IDLE)
    }

    val savedLogin: WebSocketLogin
        get() = dataStore.webSocketLogin

    fun saveLogin(url: String, name: String, password: String) {
        dataStore.webSocketLogin = WebSocketLogin(url, name, password)
    }

    fun observeConnection() {
        enumerator.setCallback(object : ConnectionListener {
            override fun onConnected(mode: ConnectionMode) {
                // The mode reported on connect is stored before CONNECTED is posted.
                dataStore.connectionMode = mode
                _state.postValue(ConnectionState.CONNECTED)
            }

            // A disconnect and an error are both reported as ERROR; the error code and message are
            // dropped.
            override fun onDisconnected(mode: ConnectionMode) {
                _state.postValue(ConnectionState.ERROR)
            }

            override fun onError(mode: ConnectionMode, code: Int, errorMessage: String) {
                _state.postValue(ConnectionState.ERROR)
            }
        })
    }
}
