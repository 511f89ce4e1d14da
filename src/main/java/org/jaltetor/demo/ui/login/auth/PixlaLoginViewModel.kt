/*
 * Performs the Pixla login request and reports its outcome through two LiveData streams, loading
 * and state, which the login fragment observes. login writes the email into the stored PixlaLogin
 * before the request, and on HTTP 200 it also stores the returned token. reset returns the screen
 * to IDLE after navigation, and savedEmail reads back the stored email.
 */
package org.jaltetor.demo.ui.login.auth

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.net.HttpURLConnection
import kotlinx.coroutines.launch
import org.jaltetor.demo.base.BaseViewModel
import org.jaltetor.demo.data.models.PixlaLogin
import timber.log.Timber

class PixlaLoginViewModel : BaseViewModel() {

    enum class PixlaLoginState {
        IDLE, CONNECTED, TWO_FACTOR, UNAUTHORIZED, ERROR
    }

    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading

    private val _state = MutableLiveData<PixlaLoginState>()
    val state: LiveData<PixlaLoginState> = _state

    fun login(email: String, password: String) {
        // postValue is used for every update so values can be set from the coroutine. Every
        // outcome below, the exception path included, posts loading false.
        _loading.postValue(true)

        // Copies the stored record with only the email replaced, keeping url and token.
        dataStore.pixlaLogin.let {
            dataStore.pixlaLogin = PixlaLogin(email, it.url, it.token)
        }

        launch {
            try {
                service.login(email, password)
                    .also {
                        when (it.code()) {
                            HttpURLConnection.HTTP_OK -> {
                                // The body is cast to String; a null or non-string body throws
                                // here and ends in the catch block as ERROR.
                                val token = it.body() as String

                                dataStore.pixlaLogin.let {
                                    // The token is stored with a Bearer prefix; for example, a
                                    // body of abc becomes Bearer abc.
                                    dataStore.pixlaLogin = PixlaLogin(it.email, it.url, "Bearer $token")
                                }

                                _loading.postValue(false)
                                _state.postValue(PixlaLoginState.CONNECTED)
                            }
                            // 202 means a second factor is required, and no token is stored in
                            // this case.
                            HttpURLConnection.HTTP_ACCEPTED -> {
                                _loading.postValue(false)
                                _state.postValue(PixlaLoginState.TWO_FACTOR)
                            }
                            // Both 400 and 401 map to UNAUTHORIZED; any other code, a server error
                            // such as 500 among them, is an ERROR.
                            HttpURLConnection.HTTP_BAD_REQUEST -> {
                                _loading.postValue(false)
                                _state.postValue(PixlaLoginState.UNAUTHORIZED)
                            }
                            HttpURLConnection.HTTP_UNAUTHORIZED -> {
                                _loading.postValue(false)
                                _state.postValue(PixlaLoginState.UNAUTHORIZED)
                            }
                            else -> {
                                _loading.postValue(false)
                                _state.postValue(PixlaLoginState.ERROR)
                            }
                        }
                    }
            } catch (e: Exception) {
                Timber.e(e)
                _loading.postValue(false)
                _state.postValue(PixlaLoginState.ERROR)
            }
        }
    }

    fun reset() {
        _loading.postValue(false)
        _state.postValue(PixlaLoginState.IDLE)
    }

    val savedEmail: String
        get() = dataStore.pixlaLogin.email
}
