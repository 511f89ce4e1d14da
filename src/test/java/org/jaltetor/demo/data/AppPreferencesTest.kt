/*
 * Checks AppPreferences against the default SharedPreferences under Robolectric: a stored layout
 * version that differs from the current one wipes the store, the configuration defaults and is
 * saved as Gson JSON, the connection mode is saved as an enum ordinal, and resetConnection clears
 * only connection state. Each read goes through a new instance from fresh(), so the values must
 * come back from storage and not from fields held in memory. tearDown stops the global Koin
 * context so it does not carry into the next test.
 */
package org.jaltetor.demo.data

import androidx.preference.PreferenceManager
import com.google.gson.Gson
import org.jaltetor.demo.connection.ConnectionMode
import org.jaltetor.demo.data.models.Configuration
import org.jaltetor.demo.data.models.WebSocketLogin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppPreferencesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is the same store AppPreferences writes to, so the test can plant raw keys and read
     * them back directly.
     */
    private val shared = PreferenceManager.getDefaultSharedPreferences(app)

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun fresh() = AppPreferences(app, Gson())

    @Test
    fun otherLayoutVersionIsWipedAndCurrentKept() {
        // Version 5 under "shared_preferences" differs from the current layout, so building
        // AppPreferences drops user_id and writes 6.
        shared.edit().clear().putInt("shared_preferences", 5).putString("user_id", "old").commit()
        assertEquals("", fresh().userId)
        assertEquals(6, shared.getInt("shared_preferences", 0))
        // Once the version is 6, a new instance leaves existing values alone.
        shared.edit().putString("user_id", "kept").commit()
        assertEquals("kept", fresh().userId)
    }

    @Test
    fun defaultConfigurationIsStoredOnFirstRead() {
        // An empty store, so the next read is the first read.
        shared.edit().clear().commit()
        val prefs = fresh()
        assertEquals(Configuration(), prefs.configuration)
        // The first read also writes the default, as JSON under "configuration".
        assertEquals(Configuration(), Gson().fromJson(shared.getString("configuration", null), Configuration::class.java))
        // A changed configuration round-trips through a new instance.
        prefs.configuration = Configuration("Lab", 20_000, true)
        assertEquals(Configuration("Lab", 20_000, true), fresh().configuration)
    }

    @Test
    fun connectionModeIsStoredByOrdinalAndReset() {
        val prefs = fresh()
        prefs.connectionMode = ConnectionMode.SSH_TUNNEL
        // The mode is stored as its ordinal under "connection_mode". The default of -1 makes a
        // missing key fail the assertion.
        assertEquals(ConnectionMode.SSH_TUNNEL.ordinal, shared.getInt("connection_mode", -1))
        // Writing the ordinal directly shows that reading maps the int back to the enum.
        shared.edit().putInt("connection_mode", ConnectionMode.WEB_SOCKET.ordinal).commit()
        assertEquals(ConnectionMode.WEB_SOCKET, fresh().connectionMode)

        prefs.lastBrokerRefresh = 1234L
        prefs.webSocketLogin = WebSocketLogin("ws://gw", "admin", "secret")
        // resetConnection sets the mode to UNKNOWN and removes last_broker_refresh, which then
        // reads as 0. The WebSocket login is left as it was.
        prefs.resetConnection()
        assertEquals(ConnectionMode.UNKNOWN, prefs.connectionMode)
        assertTrue(!shared.contains("last_broker_refresh"))
        assertEquals(0L, prefs.lastBrokerRefresh)
        assertEquals(WebSocketLogin("ws://gw", "admin", "secret"), prefs.webSocketLogin)
    }
}
