/*
 * Drives the broker screen against a local gateway server and a product server to show that a
 * smart code bonds a node. The code can come from a QR scan or an NFC tag. setUp registers the
 * device the code names, connects the Enumerator and only then builds the activity, because the
 * screen needs a live connection. A shared helper confirms the dialog and waits until the gateway
 * reports a single bonded node. A third test checks that a code with a wrong check value and an
 * unreadable tag both end in toasts, with nothing bonded.
 */
package org.jaltetor.demo.ui.broker

import android.app.Dialog
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.jaltetor.demo.R
import org.jaltetor.demo.Screens
import org.jaltetor.demo.connection.Enumerator
import org.jaltetor.demo.network.RestClient
import org.jaltetor.demo.nfc.SmartTags
import org.jaltetor.demo.ui.scanner.Scans
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.context.stopKoin
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.Device
import standin.Gateway
import standin.NfcVTag
import standin.Products

/** The broker screen bonds the node a smart code names, read by QR code or NFC tag. */
@RunWith(RobolectricTestRunner::class)
class SmartCodeBondTest : KoinComponent {
    private val gateway = Gateway().start()
    /**
     * Product 2 is registered before start(), so the product lookup for hwpId 2 finds "Relay
     * board".
     */
    private val products = Products().apply { addProduct(2, "Relay board", "Stand-in Co", "https://example.com/relay"); start() }
    private lateinit var controller: ActivityController<BrokerActivity>
    /**
     * The getter reads the controller each time, so it works only after setUp has built the
     * activity.
     */
    private val broker get() = controller.get()

    @Before
    fun setUp() {
        // Points product lookups at the local product server.
        RestClient.repositoryBaseUrl = products.url
        // Only the device that the smart code names can bond.
        gateway.network.fallback = null
        // The key is the code that the QR and NFC paths later present.
        gateway.network.smartCodes[SmartTags.code(2)] = Device(hwpId = 2, product = "Relay board")
        // The NFC feature is set before the activity is built, so the screen sees NFC hardware
        // when it starts.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        get<Enumerator>().connect(gateway.url)
        // Waits for the connection to finish, since bonding requests need it.
        assertTrue(Screens.idleUntil { get<Enumerator>().isConnected() })
        controller = Robolectric.buildActivity(BrokerActivity::class.java).setup()
        shadowOf(NfcAdapter.getDefaultAdapter(broker)).setEnabled(true)
    }

    @After
    fun tearDown() {
        // The activity is torn down before the servers shut down, and stopKoin runs last so the
        // next test starts a fresh Koin context.
        controller.pause().stop().destroy()
        gateway.shutdown()
        products.shutdown()
        stopKoin()
    }

    /** Confirms the smart-connect dialog once it shows the product, then waits for the bond. */
    private fun confirmAndAssertBonded() {
        var dialog: Dialog? = null
        // The dialog fills in the product name asynchronously, so each poll fetches the latest
        // dialog again until the name appears.
        assertTrue(Screens.idleUntil {
            dialog = ShadowDialog.getLatestDialog()
            dialog?.findViewById<TextView>(R.id.tv_product_name)?.text?.toString() == "Relay board"
        })
        // The smart_connect title tells this dialog apart from the login screen's product-detail
        // dialog.
        assertEquals(broker.getString(R.string.smart_connect), dialog!!.findViewById<TextView>(R.id.tv_title).text.toString())
        dialog!!.findViewById<TextView>(R.id.b_ok).performClick()
        val rows = broker.findViewById<RecyclerView>(R.id.rv_nodes)
        // Bonding takes a round trip to the gateway, so this poll waits up to 8000 ms.
        assertTrue(Screens.idleUntil(8000) { rows.adapter!!.itemCount == 1 })
        assertEquals("Relay board", gateway.network.nodes().single().device.product)
    }

    @Test
    fun qrCodeBondsNode() {
        shadowOf(broker).clickMenuItem(R.id.action_qr_code)
        Scans.scan(broker, SmartTags.code(2))
        confirmAndAssertBonded()
    }

    @Test
    fun nfcTagBondsNode() {
        shadowOf(broker).clickMenuItem(R.id.action_nfc)
        // Choosing NFC first opens a reading dialog, which waits for the tag.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        SmartTags.tap(controller, SmartTags.tag(2))
        confirmAndAssertBonded()
    }

    @Test
    fun unreadableCodesShowToasts() {
        shadowOf(broker).clickMenuItem(R.id.action_qr_code)
        // A code with a wrong check value is refused at once, so the toast is asserted without
        // waiting.
        Scans.scan(broker, SmartTags.withWrongCheck(SmartTags.code(2)))
        assertEquals(broker.getString(R.string.invalid_qr_code), ShadowToast.getTextOfLatestToast())

        shadowOf(broker).clickMenuItem(R.id.action_nfc)
        // Twelve zero bytes make a tag whose read fails, and the error toast arrives
        // asynchronously.
        SmartTags.tap(controller, NfcVTag(ByteArray(12)))
        assertTrue(Screens.idleUntil { ShadowToast.getTextOfLatestToast() == broker.getString(R.string.nfc_reading_tag_error) })
        // Neither unreadable code may bond anything.
        assertEquals(0, gateway.network.size())
    }
}
