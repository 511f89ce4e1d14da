package org.jaltetor.demo.ui.login.connection

import android.content.Intent
import android.widget.EditText
import java.net.InetAddress
import java.net.ServerSocket
import org.jaltetor.demo.R
import org.jaltetor.demo.Screens
import org.jaltetor.demo.connection.ConnectionMode
import org.jaltetor.demo.data.AppPreferences
import org.jaltetor.demo.ui.broker.BrokerActivity
import org.jaltetor.demo.ui.login.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.context.stopKoin
import org.koin.core.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.Gateway

/** Login → Connect on the web socket login screen, against the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
class WebSocketLoginTest : KoinComponent {

    /**
     * JUnit makes a new instance for each test, so each test gets its own gateway, which tearDown
     * shuts down.
     */
    private val gateway = Gateway().start()

    @After
    fun tearDown() {
        gateway.shutdown()
        stopKoin()
    }

    /**
     * Returns the screen so callers can read its strings, toasts and started activities; the
     * connect may finish later, so each caller does its own waiting.
     */
    private fun connectWith(address: String): LoginActivity {
        val login = Screens.start(Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java)) as LoginActivity
        login.findViewById<EditText>(R.id.address_value).setText(address)
        login.findViewById<EditText>(R.id.name_value).setText("admin")
        login.findViewById<EditText>(R.id.password_value).setText("secret")
        login.findViewById<android.view.View>(R.id.b_connect).performClick()
        return login
    }

    @Test
    fun connectStoresLoginAndModeAndOpensBroker() {
        val next = Screens.nextStarted(connectWith(gateway.url))
        assertEquals(BrokerActivity::class.java.name, next?.component?.className)
        assertEquals(1, gateway.connections)
        val prefs = get<AppPreferences>()
        assertEquals(ConnectionMode.WEB_SOCKET, prefs.connectionMode)
        // Address and name are compared as one pair; the password is not checked.
        assertEquals(gateway.url to "admin", prefs.webSocketLogin.run { address to name })
    }

    @Test
    fun blankAddressShowsToastAndSendsNothing() {
        // Two spaces count as blank and must be rejected before any connection attempt.
        val login = connectWith("  ")
        // The condition is never true, so only the 300 ms limit ends this wait, which leaves time
        // for a stray connection to show in the count below.
        Screens.idleUntil(300) { false }
        assertEquals(login.getString(R.string.empty_address), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(login).nextStartedActivity)
        assertEquals(0, gateway.connections)
    }

    @Test
    fun addressWhereNothingListensShowsConnectionFailed() {
        // Binds a free loopback port and closes it at once, so the port number is real but nothing
        // listens on it when the app connects.
        val port = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        val login = connectWith("ws://127.0.0.1:$port")
        val failed = login.getString(R.string.connection_failed)
        assertTrue(Screens.idleUntil(5000) { ShadowToast.getTextOfLatestToast() == failed })
        assertNull(shadowOf(login).nextStartedActivity)
        assertEquals(ConnectionMode.UNKNOWN, get<AppPreferences>().connectionMode)
    }
}
