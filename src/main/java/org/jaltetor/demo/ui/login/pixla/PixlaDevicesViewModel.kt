/*
 * Holds the device screen's state as three LiveData values: a loading flag, the fetched devices
 * and the connection result. loadDevices runs the request in a coroutine and always ends with
 * loading set to false, posting either the device list or null. connect registers a listener whose
 * callbacks map onto ConnectionState.
 */
package org.jaltetor.demo.ui.login.pixla

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.net.HttpURLConnection
import kotlinx.coroutines.launch
import org.jaltetor.demo.base.BaseViewModel
import org.jaltetor.demo.connection.ConnectionListener
import org.jaltetor.demo.connection.ConnectionMode
import org.jaltetor.demo.rests.models.Device
import org.jaltetor.demo.rests.models.DevicesResponse
import timber.log.Timber

class PixlaDevicesViewModel : BaseViewModel() {

  private val mutableLoading = MutableLiveData<Boolean>()
  val loading: LiveData<Boolean> = mutableLoading

  private val mutableState = MutableLiveData<ConnectionState>()
  val state: LiveData<ConnectionState> = mutableState

  /**
   * null means the last fetch failed; an empty list means it succeeded with no devices.
   */
  private val mutableDevices = MutableLiveData<List<Device>?>()
  val devices: LiveData<List<Device>?> = mutableDevices

  fun loadDevices() {
    mutableLoading.postValue(true)
    launch {
      try {
        // Any exception thrown while fetching or reading the response, including a failed cast of
        // the body, is caught below and handled like a non-200 response.
        val response = service.fetchDevices(1, 1000, dataStore.pixlaLogin.token)
        // 200 publishes the devices. Any other code, such as 400, 401 or a server error, ends
        // loading with null devices.
        when (response.code()) {
          HttpURLConnection.HTTP_OK -> {
            mutableLoading.postValue(false)
            mutableDevices.postValue((response.body() as DevicesResponse).values)
          }
          else -> {
            mutableLoading.postValue(false)
            mutableDevices.postValue(null)
          }
        }
      } catch (e: Exception) {
        Timber.e(e)
        mutableLoading.postValue(false)
        mutableDevices.postValue(null)
      }
    }
  }

  fun connect() {
    // Each call replaces the callback set on enumerator. postValue works from any thread, so the
    // callbacks need not arrive on the main thread.
    enumerator.setCallback(object : ConnectionListener {
      override fun onConnected(mode: ConnectionMode) {
        mutableState.postValue(ConnectionState.CONNECTED)
      }

      override fun onDisconnected(mode: ConnectionMode) {
        mutableState.postValue(ConnectionState.ERROR)
      }

      override fun onError(mode: ConnectionMode, errorCode: Int, errorMessage: String) {
        mutableState.postValue(ConnectionState.ERROR)
      }
    })
  }

  /**
   * Disconnection and errors both map to ERROR, and the error code and message are dropped.
   */
  enum class ConnectionState {
    ERROR,
    CONNECTED
  }
}
