/*
 * Connects the Koin-provided Enumerator to a Gateway server started for each test, has the server
 * drop the connection in different ways, and checks that the broker and network screens show the
 * disconnect message whose Reconnect restores the link. A failed frame must also release the
 * socket for a direct reconnect. A last test checks the capped, newest-first message log that
 * Enumerator keeps. After each test the gateway is shut down and Koin is stopped.
 */
package org.jaltetor.demo.connection

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.jaltetor.demo.R
import org.jaltetor.demo.Screens
import org.jaltetor.demo.ui.broker.BrokerActivity
import org.jaltetor.demo.ui.network.NetworkActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.context.stopKoin
import org.koin.core.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.Gateway

/** The gateway closing the socket, and the messenger's log, against the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
class GatewayConnectionTest : KoinComponent {

    /**
     * Started when the test instance is built, and JUnit builds one instance per test, so each
     * test gets its own gateway.
     */
    private val gateway = Gateway().start()

    @After
    fun tearDown() {
        gateway.shutdown()
        stopKoin()
    }

    /**
     * Waits, up to idleUntil's default five seconds, until both the client and the gateway report
     * the connection.
     */
    private fun connected(): Enumerator = get<Enumerator>().apply {
        connect(gateway.url)
        assertTrue(Screens.idleUntil { isConnected() && gateway.isConnected })
    }

    /**
     * Depth-first search for a shown TextView with exactly this text. It returns the first match
     * or null.
     */
    private fun shown(view: View, text: String): TextView? = when {
        view is TextView && view.isShown && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { shown(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Closes the socket from the gateway, waits for the snackbar and taps its Reconnect. */
    private fun loseAndReconnect(screen: Class<out Activity>, how: Gateway.Drop) {
        val enumerator = connected()
        // The screen starts after connecting, so it begins with a live connection.
        val activity = Screens.start(Intent(RuntimeEnvironment.getApplication(), screen))
        assertTrue(gateway.closeFromServer(how))
        val root = activity.window.decorView
        assertTrue(Screens.idleUntil { shown(root, activity.getString(R.string.daemon_disconnected)) != null })
        assertTrue(!enumerator.isConnected())
        // The !! fails the test if no shown Reconnect text is found.
        shown(root, activity.getString(R.string.reconnect))!!.performClick()
        // connections == 2 shows that the reconnect opened a second connection on the gateway.
        assertTrue(Screens.idleUntil { enumerator.isConnected() && gateway.connections == 2 })
    }

    @Test
    fun brokerReportsGatewayCloseAndReconnects() = loseAndReconnect(BrokerActivity::class.java, Gateway.Drop.FRAME)

    @Test
    fun networkReportsLostGatewayAndReconnects() = loseAndReconnect(NetworkActivity::class.java, Gateway.Drop.RESET)

    @Test
    fun brokerReportsEndedConnectionAndReconnects() = loseAndReconnect(BrokerActivity::class.java, Gateway.Drop.END)

    /** A failure other than a reset or an end of the stream still frees the socket for the next connect. */
    @Test
    fun unreadableFrameFreesSocketForNextConnect() {
        val enumerator = connected()
        assertTrue(gateway.closeFromServer(Gateway.Drop.UNREADABLE))
        assertTrue(Screens.idleUntil { !enumerator.isConnected() })
        // connect is called directly, with no screen involved, and its success shows the old
        // socket was released.
        enumerator.connect(gateway.url)
        assertTrue(Screens.idleUntil { enumerator.isConnected() && gateway.connections == 2 })
    }

    @Test
    fun logKeepsMessagesAndErrorsNewestFirstAtMost25() {
        val enumerator = get<Enumerator>()
        enumerator.setCallback(object : ConnectionListener {
            override fun onError(type: ConnectionMode, code: Int, message: String) = Unit
        })
        // Sent before any connection: logged as outgoing, then its error.
        enumerator.requestBondedDevices()
        connected()
        for (answered in 1..12) {
            enumerator.requestBondedDevices()
            // Each answer is awaited before the next request is sent, so the incoming count rises
            // one per request.
            assertTrue(Screens.idleUntil { enumerator.getLogs().count { it.direction == MessageDirection.INCOMING } == answered })
        }
        val log = enumerator.getLogs()
        assertEquals(25, log.size)
        assertEquals(MessageDirection.INCOMING, log.first().direction)
        assertTrue(log.first().message.contains("iqrfEmbedCoordinator_BondedDevices"))
        assertEquals(MessageDirection.ERROR, log.last().direction)
        assertEquals(12, log.count { it.direction == MessageDirection.OUTGOING })
        // Equal to its own descending sort by timestamp, which means the newest entry comes first.
        assertEquals(log.sortedByDescending { it.timestamp }, log)
    }
}
