/*
 * Runs each job of BrokerActivity under Robolectric against a Gateway network and a Products
 * server, with product lookups directed to products.url through RestClient.repositoryBaseUrl.
 * Before each test, Enumerator connects to the gateway and the test waits for the connection. A
 * test seeds the database, opens the activity, and drives its menus, dialogs and dock views. It
 * then polls with await on the gateway's recorded requests and node state, on the stored nodes, or
 * on the views. tearDown takes the activity down, stops both servers, restores the URL and stops
 * Koin.
 */
package org.jaltetor.demo.ui.broker

import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.jaltetor.demo.R
import org.jaltetor.demo.Screens
import org.jaltetor.demo.connection.Enumerator
import org.jaltetor.demo.data.AppPreferences
import org.jaltetor.demo.data.IqrfDatabase
import org.jaltetor.demo.data.models.*
import org.jaltetor.demo.data.models.Node
import org.jaltetor.demo.network.RestClient
import org.jaltetor.demo.ui.views.peripheral.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.context.stopKoin
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.*
import standin.*

/** Each job of the broker screen, run from BrokerActivity against the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BrokerActivityTest : KoinComponent {
    private val gateway = Gateway().start()
    // Hardware profiles 2 and 5 resolve to these products; the other values in each call are not
    // used by any assertion.
    private val products = Products().apply {
        addProduct(2, "Relay board", "Stand-in Co", "https://example.com/relay")
        addProduct(5, "Smart plug", "Stand-in Co", "https://example.com/plug")
        start()
    }
    // Kept so tearDown can take the activity through pause, stop and destroy.
    private var controller: ActivityController<BrokerActivity>? = null
    // The original base URL is saved here and restored in tearDown, since it is a global that
    // outlives the test.
    private val repository = RestClient.repositoryBaseUrl
    private val network get() = gateway.network

    @Before
    fun connect() {
        RestClient.repositoryBaseUrl = products.url
        get<Enumerator>().connect(gateway.url)
        // Every test starts with the messenger already connected.
        assertTrue(Screens.idleUntil { get<Enumerator>().isConnected() })
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        gateway.shutdown()
        products.shutdown()
        RestClient.repositoryBaseUrl = repository
        stopKoin()
    }

    private fun open(): BrokerActivity =
        Robolectric.buildActivity(BrokerActivity::class.java).setup().also { controller = it }.get()

    // Fails with the message what unless done holds within millis, which defaults to 10 s.
    private fun await(what: String, millis: Long = 10000, done: () -> Boolean) = assertTrue(what, Screens.idleUntil(millis, done))

    private fun count(a: BrokerActivity) = a.findViewById<RecyclerView>(R.id.rv_nodes).adapter!!.itemCount

    // Idles 100 ms so the RecyclerView lays out its rows; a row that is not laid out fails with a
    // null pointer.
    private fun row(a: BrokerActivity, pos: Int): View {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return a.findViewById<RecyclerView>(R.id.rv_nodes).findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    private fun text(d: Dialog, id: Int) = d.findViewById<TextView>(id).text.toString()

    private fun dock(a: BrokerActivity, pos: Int): List<View> {
        // Clicking toggles the dock, so the row is clicked only when the dock is hidden.
        if (!row(a, pos).findViewById<View>(R.id.item_dock).isShown) row(a, pos).findViewById<View>(R.id.expand_collapse_layout).performClick()
        return row(a, pos).findViewById<ViewGroup>(R.id.item_dock).also { assertEquals(View.VISIBLE, it.visibility) }.children.toList()
    }

    // Returns the latest dialog; this may be an older one if the menu item opened none.
    private fun menu(a: BrokerActivity, id: Int): Dialog? = shadowOf(a).clickMenuItem(id).let { ShadowDialog.getLatestDialog() }

    /** Runs [action] and confirms the AlertDialog it opens. */
    private fun confirm(action: () -> Any?) {
        // The previous dialog is recorded so the wait accepts only a dialog opened by action.
        val previous = ShadowAlertDialog.getLatestAlertDialog()
        action()
        await("confirmation shown", 2000) { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !== previous } }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    // Counts the requests sent to the gateway whose text contains the quoted mType.
    private fun received(mType: String) = gateway.received.count { it.contains("\"$mType\"") }

    private fun stored() = runBlocking { get<IqrfDatabase>().loadNodes() }

    private fun sensors() = listOf(Sensor(1, "Temperature", "T", "°C", 1, false, null), Sensor(128, "Humidity", "RH", "%", 1, false, null))

    // The timestamp equals the address, so nodes with higher addresses are listed first.
    private fun node(address: Int, name: String, enum: EnumNode = EnumNode(address)) = Node(
        IqrfNode(address, 2, address.toLong(), listOf("IQRF: Binary Output", "IQRF: Light", "IQRF: Sensor")),
        InfoNode(address, "Relay board", "Stand-in Co", "", "", name), enum
    )

    private fun seed(vararg nodes: Node) = runBlocking { nodes.forEach { get<IqrfDatabase>().saveNode(it) } }

    @Test
    fun listsStoredNodesAndRefreshesAllSensors() {
        network.bond()
        // The gateway has node 1 online and node 2 offline.
        network.bond()!!.online = false
        seed(node(1, "Kitchen", EnumNode(1, false, false, 2, 1, sensors())), node(2, "Garage", EnumNode(2, false, false, 0, 0, sensors())))
        val a = open()
        await("stored nodes listed") { count(a) == 2 }
        // Newest first; no reply yet.
        assertEquals(listOf("Garage", "Kitchen"), (0..1).map { text(row(a, it), R.id.name) })
        assertEquals("Relay board", text(row(a, 0), R.id.product))
        // Kitchen's status is unknown because no reply has arrived yet.
        assertEquals(a.getString(R.string.status_unknown), text(row(a, 1), R.id.status_text))

        val progress = menu(a, R.id.action_refresh)!!
        assertEquals(a.getString(R.string.refresh_sensors), text(progress, R.id.progress_title))
        await("refresh finished") { !progress.isShowing }
        // One sensor read is sent for each stored node.
        assertEquals(2, received("iqrfSensor_ReadSensorsWithTypes"))
        // Row 0 is Garage (node 2, offline at the gateway); row 1 is Kitchen.
        assertEquals(a.getString(R.string.status_offline), text(row(a, 0), R.id.status_text))
        assertEquals(a.getString(R.string.status_online), text(row(a, 1), R.id.status_text))
        val shown = dock(a, 1).filterIsInstance<PeripherySensorView>()
        // The temperature is shown with four decimals and the humidity with one.
        assertTrue(text(shown[0], R.id.sensor_value).matches(Regex("\\d+\\.\\d{4}")))
        assertEquals(listOf("°C", "%"), shown.map { text(it, R.id.sensor_unit) })
        assertTrue(text(shown[1], R.id.sensor_value).matches(Regex("\\d+\\.\\d")))
        Screens.screenshot(a, "broker-list")
    }

    @Test
    fun bondsAndSmartConnectsNodes() {
        val a = open()
        val progress = menu(a, R.id.action_bond)!!
        assertTrue(progress.isShowing)
        await("bonded node listed") { count(a) == 1 && !progress.isShowing }
        assertEquals("Relay board", text(row(a, 0), R.id.name))
        // Bonding saves the node, looks up its product and enumerates it, which gives 2 binary
        // outputs.
        await("saved, looked up and enumerated") { stored().singleOrNull()?.enum?.binouts == 2 }
        assertEquals(listOf("Relay board", "Stand-in Co"), stored().single().info.let { listOf(it.product, it.manufacturer) })

        // The gateway bonds a device with HWPID 5 when it receives this code, and the lookup names
        // it Smart plug.
        network.smartCodes["CODE-5"] = Device(hwpId = 5, binOuts = 1, lights = 0, sensors = emptyList())
        SmartConnectHandler(a, Pair("raw", "code")).invoke("CODE-5")
        await("smart connected node on top") { count(a) == 2 && text(row(a, 0), R.id.name) == "Smart plug" }
        await("smart connected node enumerated") { stored().any { it.iqrf.address == 2 && it.enum.binouts == 1 } }

        // With no fallback device, the next bond fails, a toast reports it, and the list keeps 2
        // rows.
        network.fallback = null
        menu(a, R.id.action_bond)
        await("failed bond reported") { ShadowToast.getTextOfLatestToast() == a.getString(R.string.bond_node_failed) }
        assertEquals(2, count(a))
    }

    @Test
    fun listsBondedDevicesFromTheMenu() {
        network.bond(address = 3)
        network.bond(address = 7)
        val a = open()
        val progress = menu(a, R.id.action_bonded_devices)!!
        assertEquals(a.getString(R.string.bonded_devices), text(progress, R.id.progress_title))
        await("bonded devices listed") { !progress.isShowing }
        // The toast lists the bonded addresses separated by commas.
        assertEquals(a.getString(R.string.bonded_devices_result, "3, 7"), ShadowToast.getTextOfLatestToast()?.trim())
    }

    @Test
    fun storedVerboseAppliesAfterRestart() {
        // As after a restart: the setting is stored, the messenger starts with verbose off.
        get<AppPreferences>().isLogVerbose = true
        val a = open()
        Screens.idleUntil(300) { false }
        menu(a, R.id.action_bonded_devices)
        await("request sent") { received("iqrfEmbedCoordinator_BondedDevices") == 1 }
        // The request sent after opening carries returnVerbose true, taken from the stored
        // setting.
        assertTrue(gateway.received.last().contains("\"returnVerbose\": true"))
    }

    @Test
    fun enumeratesNetwork() {
        // Node 9 is stored but not on the network.
        seed(node(9, "Stale"))
        val a = open()
        await("stale node listed") { count(a) == 1 }
        confirm { menu(a, R.id.action_enumerate) }
        // Enumerating an empty network clears both the list and the database.
        await("empty network done") { ShadowToast.getTextOfLatestToast() == a.getString(R.string.network_enumeration_empty) }
        assertEquals(0, count(a))
        assertTrue(stored().isEmpty())

        network.bond()
        // The second device has no outputs, lights, sensors or LEDs, so only two rows get a dock.
        network.bond(Device(binOuts = 0, lights = 0, sensors = emptyList(), leds = false))
        network.bond()
        confirm { menu(a, R.id.action_enumerate) }
        val progress = ShadowDialog.getLatestDialog()
        await("network enumerated", 20000) { !progress.isShowing }
        // The progress message counts the enumerated nodes against the total.
        assertEquals("3 / 3", text(progress, R.id.progress_message))
        assertEquals(3, count(a))
        assertEquals(listOf(1, 2, 3), stored().map { it.iqrf.address }.sorted())
        await("peripherals enumerated") { stored().map { it.enum.binouts }.sorted() == listOf(0, 2, 2) }
        await("peripherals shown") { (0..2).count { row(a, it).findViewById<View>(R.id.expand_collapse_layout).isShown } == 2 }
        Screens.screenshot(a, "broker-enumerated")
    }

    @Test
    fun nodeDetailReenumeratesRenamesAndUnbonds() {
        network.bond()
        network.bond()
        // Rows are Ghost (7), Garage (2) and Kitchen (1), newest first. Ghost is not on the
        // network.
        seed(node(1, "Kitchen"), node(2, "Garage"), node(7, "Ghost"))
        val a = open()
        await("nodes listed") { count(a) == 3 }
        fun detail(pos: Int): Dialog = row(a, pos).findViewById<View>(R.id.header).performClick().let { ShadowDialog.getLatestDialog() }
        fun button(pos: Int, id: Int) = detail(pos).findViewById<View>(id)

        // Row 2 is Kitchen.
        button(2, R.id.b_reenumerate).performClick()
        val progress = ShadowDialog.getLatestDialog()
        assertEquals(a.getString(R.string.node_enumeration), text(progress, R.id.progress_title))
        await("re-enumerated") { !progress.isShowing }
        // The dock is rebuilt: 2 binary outputs, 1 light, 2 sensors, whose values are read.
        await("sensors read") { received("iqrfSensor_ReadSensorsWithTypes") == 1 }
        val views = dock(a, 2)
        // The rebuilt dock has 2 binary outputs, 1 light and 2 sensors.
        assertEquals(listOf(2, 1, 2), listOf(views.count { it is BinoutView }, views.count { it is LightView }, views.count { it is PeripherySensorView }))
        await("sensor values shown") { dock(a, 2).filterIsInstance<PeripherySensorView>().none { text(it, R.id.sensor_value) == "?" } }

        button(1, R.id.b_rename).performClick()
        val rename = ShadowDialog.getLatestDialog()
        // A blank name keeps the rename dialog open.
        rename.findViewById<EditText>(R.id.new_name).setText("  ")
        rename.findViewById<View>(R.id.b_rename).performClick()
        assertTrue("blank name refused", rename.isShowing)
        rename.findViewById<EditText>(R.id.new_name).setText("Porch")
        rename.findViewById<View>(R.id.b_rename).performClick()
        assertTrue(!rename.isShowing)
        assertEquals("Porch", text(row(a, 1), R.id.name))
        await("name saved") { stored().first { it.iqrf.address == 2 }.info.name == "Porch" }

        // Plain unbond on Garage removes it from the list and the database, and also removes node
        // 2 at the gateway.
        confirm(button(1, R.id.b_unbond)::performClick)
        await("unbonded node removed") { count(a) == 2 && stored().none { it.iqrf.address == 2 } }
        assertEquals(a.getString(R.string.node_unbonded, 2), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(1), network.addresses())

        // Row 1 is now Kitchen. Unbonding it at the coordinator leaves only Ghost stored.
        confirm(button(1, R.id.b_unbond_from_coordinator)::performClick)
        await("node unbonded at the coordinator") { count(a) == 1 && stored().map { it.iqrf.address } == listOf(7) }
        assertTrue(network.addresses().isEmpty())

        // Ghost is not bonded at the gateway, so unbonding it fails, a toast reports it, and the
        // row stays.
        confirm(button(0, R.id.b_unbond_from_coordinator)::performClick)
        await("failure reported") { ShadowToast.getTextOfLatestToast() == a.getString(R.string.unbond_failed) }
        assertEquals(1, count(a))
    }

    @Test
    fun controlsOutputsLightAndLeds() {
        // The gateway's node is kept so its output, light and LED state can be checked.
        val gatewayNode = network.bond()!!
        // LEDs are flagged in the stored enumeration, yet no LedView appears in this build.
        seed(node(1, "Kitchen", EnumNode(1, true, true, 2, 1, emptyList())))
        val a = open()
        await("node listed") { count(a) == 1 }
        val views = dock(a, 0)
        // LED controls are only added in debug builds.
        assertTrue(views.none { it is LedView })
        // Index 1 is the second output, so binOutStates becomes false then true.
        val binout = views.filterIsInstance<BinoutView>()[1]
        binout.findViewById<View>(R.id.on).performClick()
        await("output 2 on") { gatewayNode.binOutStates.toList() == listOf(false, true) }
        binout.findViewById<View>(R.id.off).performClick()
        await("output 2 off") { !gatewayNode.binOutStates[1] }
        // The row is bound again as the node's status arrives, so the bar is looked up afresh.
        Screens.touch(a, dock(a, 0).filterIsInstance<LightView>().single().findViewById<SeekBar>(R.id.seek_bar), 0f, 0.4f)
        // A drag to 0.4 of the bar sets a power between 38 and 42.
        await("light power set by a drag") { gatewayNode.lightPowers[0] in 38..42 }
        Screens.screenshot(a, "broker-dock")

        // LED commands are sent through the view model directly, since there are no LED views to
        // press.
        a.viewModel.ledAction(1, LedColor.RED, LedCommand.ON)
        await("red LED on") { gatewayNode.redLed }
        a.viewModel.ledAction(1, LedColor.GREEN, LedCommand.PULSE)
        await("green LED pulsed") { gatewayNode.greenPulses == 1 }
        a.viewModel.ledAction(1, LedColor.RED, LedCommand.OFF)
        await("red LED off") { !gatewayNode.redLed }
    }

    @Test
    fun automatedRefreshKeepsTenSecondWindow() {
        network.bond()
        seed(node(1, "Kitchen", EnumNode(1, false, false, 0, 0, sensors())))
        val a = open()
        await("node listed") { count(a) == 1 }
        fun reads() = received("iqrfSensor_ReadSensorsWithTypes")
        // As on return from the network screen, where the configuration is edited.
        val preferences = get<AppPreferences>()
        // A configuration with a new name; pausing and resuming the activity applies it, which
        // shows as the title.
        preferences.configuration = Configuration("Home", 300, true)
        controller!!.pause().resume()
        await("configuration applied") { a.supportActionBar!!.title == "Home" }
        await("refreshed by the timer") { reads() == 1 }
        // The timer stops on pause; its task is run by hand against the stored stamp.
        controller!!.pause()
        // A refresh stamped 9,900 ms ago falls inside the 10-second window, so the task sends no
        // read.
        preferences.lastBrokerRefresh = System.currentTimeMillis() - 9_900
        RefreshTimerTask(a).run()
        Screens.idleUntil(300) { false }
        assertEquals("no refresh inside 10 s", 1, reads())
        // At exactly 10,000 ms the window has passed and the task sends another read.
        preferences.lastBrokerRefresh = System.currentTimeMillis() - 10_000
        RefreshTimerTask(a).run()
        await("refreshed after 10 s") { reads() == 2 }
    }

    @Test
    fun lostGatewayOffersReconnect() {
        val a = open()
        // The gateway closes the connection from its side.
        assertTrue(gateway.closeFromServer())
        await("snackbar shown") {
            a.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text == a.getString(R.string.daemon_disconnected)
        }
        a.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        // The snackbar action opens a second connection to the gateway.
        await("reconnected") { gateway.connections == 2 && get<Enumerator>().isConnected() }
    }
}
