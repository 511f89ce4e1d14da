/*
 * Sends an SMS PIN to the Pixla login service and turns the HTTP outcome into loading and
 * LoginState values that the UI observes. submitPin turns loading on, then in a coroutine stores
 * the returned token and posts one of CONNECTED, UNAUTHORIZED or ERROR. reset puts both values
 * back to idle once a result has been handled.
 */
package org.jaltetor.demo.ui.login.pixlasms

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.net.HttpURLConnection
import kotlinx.coroutines.launch
import org.jaltetor.demo.base.BaseViewModel
import org.jaltetor.demo.data.models.PixlaLogin
import timber.log.Timber

class PixlaLoginSmsViewModel : BaseViewModel() {

    enum class LoginState {

        /**
         * No login result to handle.
         */
        IDLE,

        /**
         * Connected to Pixla.
         */
        CONNECTED,

        /**
         * Pixla authorisation failed.
         */
        UNAUTHORIZED,

        /**
         * Pixla connection failed.
         */
        ERROR
    }

    private val loadingData = MutableLiveData<Boolean>()

    /**
     * Indicates whether user has currently started
     * process of connecting to Pixla cloud service.
     */
    val loading: LiveData<Boolean> = loadingData

    private val stateData = MutableLiveData<LoginState>()

    /**
     * Reflects the current login state.
     */
    val state: LiveData<LoginState> = stateData

    fun submitPin(pin: String) {
        // This is set synchronously, so the caller must be on the main thread. The results later
        // use postValue, which can be called from the coroutine's thread.
        loadingData.value = true
        launch {
            try {
                val response = service.loginWithSms(pin)
                when (response.code()) {
                    HttpURLConnection.HTTP_OK -> {
                        // A token "abc" becomes "Bearer abc". It is saved with the stored email
                        // and url left unchanged.
                        val token = response.body() as String
                        val bearerToken = "Bearer $token"
                        val login = dataStore.pixlaLogin
                        dataStore.pixlaLogin = PixlaLogin(login.email, login.url, bearerToken)
                        loadingData.postValue(false)
                        stateData.postValue(LoginState.CONNECTED)
                    }
                    // A 400 is handled the same as a 401: both report a wrong PIN rather than a
                    // connection error.
                    HttpURLConnection.HTTP_BAD_REQUEST, HttpURLConnection.HTTP_UNAUTHORIZED -> {
                        loadingData.postValue(false)
                        stateData.postValue(LoginState.UNAUTHORIZED)
                    }
                    else -> {
                        loadingData.postValue(false)
                        stateData.postValue(LoginState.ERROR)
                    }
                }
            } catch (exception: Exception) {
                Timber.e(exception)
                loadingData.postValue(false)
                stateData.postValue(LoginState.ERROR)
            }
        }
    }

    fun reset() {
        loadingData.value = false
        stateData.value = LoginState.IDLE
    }
}
