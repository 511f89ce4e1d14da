package org.jaltetor.demo.ui.network

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.jaltetor.demo.R
import org.jaltetor.demo.Screens
import org.jaltetor.demo.connection.ConnectionMode
import org.jaltetor.demo.connection.Enumerator
import org.jaltetor.demo.data.AppPreferences
import org.jaltetor.demo.data.IqrfDatabase
import org.jaltetor.demo.data.models.EnumNode
import org.jaltetor.demo.data.models.InfoNode
import org.jaltetor.demo.data.models.IqrfNode
import org.jaltetor.demo.data.models.Node
import org.jaltetor.demo.ui.broker.BrokerActivity
import org.jaltetor.demo.ui.log.LogActivity
import org.jaltetor.demo.ui.login.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.context.stopKoin
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.Gateway

/** The network screen as the broker screen opens it, against the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NetworkActivityTest : KoinComponent {
    /**
     * Each test instance gets its own gateway, which tearDown shuts down.
     */
    private val gateway = Gateway().start()
    private lateinit var broker: ActivityController<BrokerActivity>
    private lateinit var screen: ActivityController<NetworkActivity>
    /**
     * Kept from open so that backToBroker answers the same request intent.
     */
    private lateinit var request: org.robolectric.shadows.ShadowActivity.IntentForResult

    @Before
    fun setUp() {
        // The connection is made and awaited before any screen opens, so the screens start with a
        // live gateway.
        get<Enumerator>().connect(gateway.url)
        assertTrue(Screens.idleUntil { get<Enumerator>().isConnected() })
    }

    @After
    fun tearDown() {
        gateway.shutdown()
        stopKoin()
    }

    /**
     * Saves a node that has only an address, giving the broker list and the wipe checks something
     * to remove.
     */
    private fun storeNode(address: Int) = runBlocking {
        get<IqrfDatabase>().saveNode(Node(IqrfNode(address, 2, 0, listOf()), InfoNode(address), EnumNode(address)))
    }

    private fun storedNodes() = runBlocking { get<IqrfDatabase>().loadNodes() }

    /** Opens the broker screen, then the network screen from its menu. */
    private fun open(): NetworkActivity {
        // The broker is built only once per test, so a reopen after backToBroker reuses the same
        // activity and its list.
        if (!::broker.isInitialized) broker = Robolectric.buildActivity(BrokerActivity::class.java).setup()
        shadowOf(broker.get()).clickMenuItem(R.id.action_network)
        request = shadowOf(broker.get()).nextStartedActivityForResult
        // Pops the same start from the plain started-activity queue, so later reads of that queue,
        // such as the logout check, see only newer starts.
        shadowOf(broker.get()).nextStartedActivity
        // Pausing and stopping the broker mirrors it going to the background while the network
        // screen is on top.
        broker.pause().stop()
        screen = Robolectric.buildActivity(NetworkActivity::class.java, request.intent).setup()
        return screen.get()
    }

    /** Back from the network screen, its result handed to the broker screen, which resumes. */
    private fun backToBroker(): Int {
        val a = screen.get()
        // The back press sets the result code that is handed to the broker; after bonds are
        // cleared this code must be RESULT_OK.
        a.onBackPressed()
        val code = shadowOf(a).resultCode
        shadowOf(broker.get()).receiveResult(request.intent, code, null)
        // The broker restarts and resumes only after receiving the result, in the same order as a
        // real return.
        broker.restart().resume()
        return code
    }

    /** Clicks [button], confirms a dialog if one opens, and returns the toast that follows a progress dialog. */
    private fun toastAfter(button: Int, confirm: Boolean = false): String? {
        // Reset first, so a toast left over from an earlier call cannot satisfy the wait below.
        ShadowToast.reset()
        // Dialogs shown before the click are skipped, so only the dialogs this click opened are
        // searched.
        val before = ShadowDialog.getShownDialogs().size
        screen.get().findViewById<View>(button).performClick()
        if (confirm) {
            // The condition is never true, so this runs for the full 100 ms, which gives the
            // confirm dialog time to show.
            Screens.idleUntil(100) { false }
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        Screens.idleUntil(5000) { ShadowToast.getTextOfLatestToast() != null }
        // Exactly one dialog that is not an alert, the progress dialog, must have opened, and it
        // must be closed by the time the toast appears.
        val progress = ShadowDialog.getShownDialogs().drop(before).single { it !is AlertDialog }
        assertFalse(progress.isShowing)
        return ShadowToast.getTextOfLatestToast()?.toString()
    }

    /** Sends a reply of [mType] that the app reads as failed. */
    private fun pushFailure(mType: String, status: Int = 0) {
        ShadowToast.reset()
        // Only mType and status vary, and the rsp is always empty; the msgId is fixed text.
        assertTrue(gateway.push("""{"mType":"$mType","data":{"msgId":"0,","rsp":{},"status":$status}}"""))
        Screens.idleUntil(5000) { ShadowToast.getTextOfLatestToast() != null }
    }

    @Test
    fun bondedDevicesListsAddresses() {
        gateway.network.bond(address = 3); gateway.network.bond(address = 7)
        open()
        // Addresses bonded in order 3 then 7 are listed comma-separated; trim ignores surrounding
        // whitespace.
        assertEquals("Bonded devices: 3, 7", toastAfter(R.id.b_bonded_devices)?.trim())
    }

    @Test
    fun networkDiscoveryCountsDevices() {
        gateway.network.bond(address = 1); gateway.network.bond(address = 2)
        open()
        assertEquals("Discovered devices: 2", toastAfter(R.id.b_network_discovery))
    }

    @Test
    fun emptyAndFailedResultsHaveTheirToasts() {
        open()
        // With no bonds, both requests succeed but find nothing, and each has its own toast,
        // separate from the failure toasts below.
        assertEquals("No bonded devices.", toastAfter(R.id.b_bonded_devices))
        assertEquals("Discovery found no devices.", toastAfter(R.id.b_network_discovery))
        pushFailure("iqrfEmbedCoordinator_BondedDevices")
        assertEquals("Reading bonded devices failed.", ShadowToast.getTextOfLatestToast())
        pushFailure("iqrfEmbedCoordinator_Discovery")
        assertEquals("Network discovery failed.", ShadowToast.getTextOfLatestToast())
        // Clearing bonds is made to fail with status 1; the other two types fail with the default
        // status 0.
        pushFailure("iqrfEmbedCoordinator_ClearAllBonds", status = 1)
        assertEquals("Clearing bonds failed.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun clearingBondsDeletesNodesAndTellsBroker() {
        gateway.network.bond(address = 3)
        storeNode(3)
        open()
        // This button sends only ClearAllBonds, and the node stored for address 3 must be deleted
        // locally as well.
        assertEquals("All bonds cleared.", toastAfter(R.id.b_clear_all_bonds_from_coordinator, confirm = true))
        assertEquals(listOf("iqrfEmbedCoordinator_ClearAllBonds"), gateway.received.map { mType(it) })
        assertEquals(0, gateway.network.size())
        assertTrue(storedNodes().isEmpty())

        // Bonds again and empties the record, so the second button's requests are checked on their
        // own.
        gateway.network.bond(address = 5); gateway.received.clear()
        assertEquals("All bonds cleared.", toastAfter(R.id.b_clear_all_bonds, confirm = true))
        // The other clear button sends RemoveBond first and ClearAllBonds second, in that order.
        assertEquals(listOf("iqmeshNetwork_RemoveBond", "iqrfEmbedCoordinator_ClearAllBonds"), gateway.received.map { mType(it) })
        assertTrue(gateway.received[0].contains("\"deviceAddr\": 255"))
        assertEquals(0, gateway.network.size())

        // The broker list still shows the stored node until it gets the result, so it is checked
        // before and after backToBroker.
        val list = broker.get().findViewById<RecyclerView>(R.id.rv_nodes)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(Activity.RESULT_OK, backToBroker())
        assertTrue(Screens.idleUntil { list.adapter!!.itemCount == 0 })
    }

    @Test
    fun logoutWipesConnectionAndOpensLogin() {
        // Set to WEB_SOCKET first so that the logout's reset to UNKNOWN can be seen.
        get<AppPreferences>().connectionMode = ConnectionMode.WEB_SOCKET
        storeNode(4)
        val a = open()
        a.findViewById<View>(R.id.b_logout).performClick()
        // The condition is never true, so this waits the full 200 ms for the confirm dialog.
        Screens.idleUntil(200) { false }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(LoginActivity::class.java.name, Screens.nextStarted(a)?.component?.className)
        assertEquals(ConnectionMode.UNKNOWN, get<AppPreferences>().connectionMode)
        assertTrue(storedNodes().isEmpty())
        // Both ends must drop the socket: the gateway and the app's Enumerator.
        assertTrue(Screens.idleUntil { !gateway.isConnected && !get<Enumerator>().isConnected() })
        assertTrue(a.isFinishing)
    }

    @Test
    fun brokerConfigurationIsKeptAndUsed() {
        val a = open()
        a.findViewById<EditText>(R.id.et_name).setText("Greenhouse")
        // Touching the checkbox at x 0 ticks automated refresh.
        Screens.touch(a, a.findViewById<CheckBox>(R.id.cb_automated_refresh), 0f)
        val rate = a.findViewById<SeekBar>(R.id.sb_refresh_rate)
        // Dragging from the start to the end of the bar must reach max, which reads as 15:00,
        // while the minimum label stays 00:20.
        Screens.touch(a, rate, 0f, 1f)
        assertEquals(rate.max, rate.progress)
        assertTrue(a.findViewById<TextView>(R.id.tv_refresh_rate).text.contains("15:00"))
        assertEquals("00:20", a.findViewById<TextView>(R.id.tv_min).text)

        shadowOf(a).clickMenuItem(R.id.action_log)
        assertEquals(LogActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // Opening the log and coming back runs a stop and restart cycle, and the entered values
        // must survive it.
        screen.pause().stop().restart().resume()
        screen.pause()
        backToBroker()
        // The name typed here must become the broker's action bar title after the return.
        assertTrue(Screens.idleUntil { broker.get().supportActionBar!!.title == "Greenhouse" })

        val b = open()
        assertEquals("Greenhouse", b.findViewById<EditText>(R.id.et_name).text.toString())
        assertTrue(b.findViewById<CheckBox>(R.id.cb_automated_refresh).isChecked)
        assertEquals(rate.max, b.findViewById<SeekBar>(R.id.sb_refresh_rate).progress)
        assertTrue(b.findViewById<TextView>(R.id.tv_refresh_rate).text.contains("15:00"))
        val stored = get<AppPreferences>().configuration
        // The 15:00 label matches the stored value: 15 minutes is 900 000 ms.
        assertEquals(900_000L, stored.refreshRate)
        assertTrue(stored.automatedRefresh)
        // Automated refresh already on: the label follows a drag without a click on the box.
        Screens.touch(b, b.findViewById<SeekBar>(R.id.sb_refresh_rate), 1f, 0f)
        assertTrue(b.findViewById<TextView>(R.id.tv_refresh_rate).text.contains("00:20"))
        Screens.screenshot(b, "network-configuration")
    }

    /**
     * Expects a space after each colon, as in the request JSON the gateway records; a message
     * without mType throws a NullPointerException through the !! operator.
     */
    private fun mType(json: String) = Regex("\"mType\": \"(\\w+)\"").find(json)!!.groupValues[1]
}
