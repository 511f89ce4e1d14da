/*
 * Drives the login screen's speed-dial to read a smart code by QR scan or NFC tag and show the
 * product it names. The product is served by a local product server. open() sets whether NFC
 * hardware exists before building the activity, and pick() opens the speed-dial and taps an item
 * by its content description, as a user would. The tests cover both successful reads, which end in
 * a product-detail dialog, and the failure paths: an invalid QR text, an unreadable tag, NFC
 * switched off and no NFC hardware at all.
 */
package org.jaltetor.demo.ui.login

import android.app.Dialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.provider.Settings
import android.view.View
import android.widget.TextView
import io.github.kobakei.materialfabspeeddial.FabSpeedDial
import org.jaltetor.demo.R
import org.jaltetor.demo.Screens
import org.jaltetor.demo.network.RestClient
import org.jaltetor.demo.nfc.SmartTags
import org.jaltetor.demo.ui.scanner.Scans
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.NfcVTag
import standin.Products

/** The login screen's speed-dial reads a smart code by QR code or NFC tag and shows its product. */
@RunWith(RobolectricTestRunner::class)
class LoginSmartCodeTest {
    private val products = Products().apply { addProduct(2, "Relay board", "Stand-in Co", "https://example.com/relay"); start() }
    private lateinit var controller: ActivityController<LoginActivity>
    private val login get() = controller.get()

    @Before
    fun setUp() {
        // Product lookups for a decoded code go to the local product server.
        RestClient.repositoryBaseUrl = products.url
    }

    /** Opens the login screen on a device with NFC hardware or without. */
    private fun open(nfcHardware: Boolean = true) {
        val app = RuntimeEnvironment.getApplication()
        // The hardware feature must be set before the activity is built, because the screen checks
        // it when the user picks NFC.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, nfcHardware)
        controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        // Waits until the speed-dial button exists before any test taps it.
        assertTrue(Screens.idleUntil { login.findViewById<View>(R.id.fab_search) != null })
    }

    @After
    fun tearDown() {
        products.shutdown()
        stopKoin()
    }

    /** Opens the speed-dial and taps its item [itemId], as a person would. */
    private fun pick(itemId: Int) {
        val fab = login.findViewById<FabSpeedDial>(R.id.fab_search)
        // The menu items exist as views only after the main button expands the speed-dial.
        fab.mainFab.performClick()
        val found = ArrayList<View>()
        // Finds the item's view through its content description, which equals the menu title;
        // single() fails if none or several match.
        fab.findViewsWithText(found, fab.menu.findItem(itemId).title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        found.single().performClick()
    }

    private fun nfc(enabled: Boolean) {
        open()
        // This switches the NFC radio on or off, while the hardware feature stays present.
        shadowOf(NfcAdapter.getDefaultAdapter(login)).setEnabled(enabled)
    }

    private fun assertProductShown() {
        var dialog: Dialog? = null
        assertTrue(Screens.idleUntil {
            dialog = ShadowDialog.getLatestDialog()
            dialog?.findViewById<TextView>(R.id.tv_product_name)?.text?.toString() == "Relay board"
        })
        assertTrue(dialog!!.isShowing)
        // The product_detail title separates this dialog from the smart-connect dialog used for
        // bonding.
        assertEquals(login.getString(R.string.product_detail), dialog!!.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun qrCodeShowsProduct() {
        open()
        pick(R.id.action_qr_code)
        Scans.scan(login, SmartTags.code(2))
        assertProductShown()
    }

    @Test
    fun invalidQrCodeShowsToast() {
        open()
        pick(R.id.action_qr_code)
        // Text that is not a smart code is refused at once, with no network call.
        Scans.scan(login, "not a smart code")
        assertEquals(login.getString(R.string.invalid_qr_code), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun nfcTagShowsProduct() {
        nfc(true)
        pick(R.id.action_nfc)
        // The reading dialog stays open until a tag is tapped.
        val reading = ShadowDialog.getLatestDialog()
        assertTrue(reading.isShowing)
        val tag = SmartTags.tag(2)
        SmartTags.tap(controller, tag)
        assertProductShown()
        // The reading dialog is closed once the product is shown.
        assertTrue(!reading.isShowing)
        // Reading this tag takes exactly seven commands.
        assertEquals(7, tag.commands.size)
    }

    @Test
    fun failedNfcReadShowsToast() {
        nfc(true)
        pick(R.id.action_nfc)
        // Memory of three blocks: block 3 answers "block not available".
        SmartTags.tap(controller, NfcVTag(ByteArray(12)))
        assertTrue(Screens.idleUntil { ShadowToast.getTextOfLatestToast() == login.getString(R.string.nfc_reading_tag_error) })
    }

    @Test
    fun nfcOffOffersSettings() {
        nfc(false)
        pick(R.id.action_nfc)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(login.getString(R.string.nfc_reader_settings), shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the main looper so the button's handler can start the settings activity.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(login).nextStartedActivity.action)
    }

    @Test
    fun noNfcShowsToast() {
        // Without NFC hardware, choosing NFC only shows a toast and opens no dialog.
        open(nfcHardware = false)
        pick(R.id.action_nfc)
        assertEquals(login.getString(R.string.nfc_not_available), ShadowToast.getTextOfLatestToast())
    }
}
