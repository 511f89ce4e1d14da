/*
 * Stores a web socket login and WEB_SOCKET mode, then starts SplashActivity and reads which screen
 * it opens next. With the gateway up, the splash must connect once and open BrokerActivity,
 * keeping the mode. With the gateway shut down before the start, it must open LoginActivity and
 * reset the mode to UNKNOWN.
 */
package org.jaltetor.demo.ui.splash

import android.content.Intent
import org.jaltetor.demo.Screens
import org.jaltetor.demo.connection.ConnectionMode
import org.jaltetor.demo.data.AppPreferences
import org.jaltetor.demo.data.models.WebSocketLogin
import org.jaltetor.demo.ui.broker.BrokerActivity
import org.jaltetor.demo.ui.login.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.context.stopKoin
import org.koin.core.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.Gateway

/** A later start with a stored web socket login reconnects, against the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
class SplashReconnectTest : KoinComponent {

    private val gateway = Gateway().start()

    @After
    fun tearDown() {
        gateway.shutdown()
        stopKoin()
    }

    /**
     * The URL is a parameter so the second test can pass the address of a gateway it has already
     * shut down.
     */
    private fun startWithStoredLogin(url: String = gateway.url): String? {
        get<AppPreferences>().apply {
            webSocketLogin = WebSocketLogin(url, "admin", "secret")
            connectionMode = ConnectionMode.WEB_SOCKET
        }
        val splash = Screens.start(Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java))
        return Screens.nextStarted(splash)?.component?.className
    }

    @Test
    fun storedLoginReconnectsAndOpensBroker() {
        assertEquals(BrokerActivity::class.java.name, startWithStoredLogin())
        assertEquals(1, gateway.connections)
        assertEquals(ConnectionMode.WEB_SOCKET, get<AppPreferences>().connectionMode)
    }

    @Test
    fun goneGatewayOpensLoginAndForgetsMode() {
        // The URL is read before shutdown, so the stored address is a real port with nothing
        // listening on it.
        val url = gateway.url
        gateway.shutdown()
        assertEquals(LoginActivity::class.java.name, startWithStoredLogin(url))
        assertEquals(ConnectionMode.UNKNOWN, get<AppPreferences>().connectionMode)
    }
}
