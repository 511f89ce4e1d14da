/*
 * Tests the log screen in the way the network screen opens it, with real traffic to a local
 * gateway. setUp connects, bonds address 3 and asks once for the bonded devices, so the log holds
 * a request and its reply. openLog clicks the log menu item, takes the started intent, stops the
 * network screen and builds LogActivity from that intent. Helpers lay out the RecyclerView so rows
 * exist, and run menu actions with an optional confirmation. The tests cover row order, icons and
 * refresh, the verbose preference reaching later requests, clearing, and exporting after storage
 * permission is granted.
 */
package org.jaltetor.demo.ui.log

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.io.File
import org.jaltetor.demo.R
import org.jaltetor.demo.Screens
import org.jaltetor.demo.connection.Enumerator
import org.jaltetor.demo.data.AppPreferences
import org.jaltetor.demo.ui.network.NetworkActivity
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import standin.Gateway

/** The log screen as the network screen opens it, with traffic to the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
class LogActivityTest : KoinComponent {
    private val gateway = Gateway().start()
    private lateinit var network: ActivityController<NetworkActivity>

    @Before
    fun setUp() {
        get<Enumerator>().connect(gateway.url)
        assertTrue(Screens.idleUntil { get<Enumerator>().isConnected() })
        // Bonding address 3 makes the bonded-devices reply contain [3].
        gateway.network.bond(address = 3)
        network = Robolectric.buildActivity(NetworkActivity::class.java).setup()
        // This leaves two log entries, the outgoing request and the incoming reply.
        bondedDevices()
    }

    @After
    fun tearDown() {
        gateway.shutdown()
        stopKoin()
    }

    /** Asks for the bonded devices on the network screen and waits for the answer. */
    private fun bondedDevices() {
        // Clearing old toasts means the wait below ends only on a toast caused by this click.
        ShadowToast.reset()
        network.get().findViewById<View>(R.id.b_bonded_devices).performClick()
        assertTrue(Screens.idleUntil { ShadowToast.getTextOfLatestToast() != null })
    }

    private fun openLog(): LogActivity {
        shadowOf(network.get()).clickMenuItem(R.id.action_log)
        val intent = shadowOf(network.get()).nextStartedActivity
        // The network screen is paused and stopped, as it would be when the log screen covers it,
        // so it can be restarted later.
        network.pause().stop()
        val log = Robolectric.buildActivity(LogActivity::class.java, intent).setup().get()
        // The result of this wait is not asserted; the callers check the row count themselves.
        Screens.idleUntil { rows(log).adapter!!.itemCount > 0 }
        return log
    }

    /**
     * Robolectric does not lay out views by itself, so the list is measured and laid out 4000 px
     * tall to create view holders for every row.
     */
    private fun rows(a: LogActivity) = a.findViewById<RecyclerView>(R.id.rv_log).apply { measure(0, 0); layout(0, 0, 480, 4000) }

    /**
     * The `!!` fails the test if the row at that position was not laid out.
     */
    private fun row(a: LogActivity, position: Int) = rows(a).findViewHolderForAdapterPosition(position)!!.itemView

    private fun menu(a: LogActivity, item: Int, confirm: Boolean): String? {
        ShadowToast.reset()
        shadowOf(a).clickMenuItem(item)
        // The predicate is never true, so this always idles the full 200 ms to let the action and
        // any dialog run.
        Screens.idleUntil(200) { false }
        if (confirm) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            Screens.idleUntil(200) { false }
        }
        // Returns null when the action showed no toast.
        return ShadowToast.getTextOfLatestToast()?.toString()
    }

    @Test
    fun listsMessagesNewestFirstAndRefreshes() {
        val log = openLog()
        assertEquals(2, rows(log).adapter!!.itemCount)
        // Rows are newest first, so the reply is at position 0.
        val reply = row(log, 0)
        assertTrue(reply.findViewById<TextView>(R.id.tv_message).text.contains("\"bondedDevices\":[3]"))
        assertEquals(R.drawable.ic_incomming, shadowOf(reply.findViewById<ImageView>(R.id.im_direction).drawable).createdFromResId)
        // The expected timestamp is a three-letter month, a two-digit day, a four-digit year, then
        // the time with milliseconds.
        assertTrue(reply.findViewById<TextView>(R.id.tv_timestamp).text.matches(Regex("\\w{3} \\d{2}, \\d{4} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}")))
        assertEquals(R.drawable.ic_outgoing, shadowOf(row(log, 1).findViewById<ImageView>(R.id.im_direction).drawable).createdFromResId)

        // An unsolicited pushed message adds a third entry that is not a request or a reply.
        assertTrue(gateway.push("""{"mType":"iqrfRaw","data":{}}"""))
        // The Enumerator already holds three logs, but the list only shows them after a refresh.
        assertTrue(Screens.idleUntil { get<Enumerator>().getLogs().size == 3 })
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read by reflection and called directly.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(log.findViewById(R.id.swipe_to_refresh)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(Screens.idleUntil { rows(log).adapter!!.itemCount == 3 })
        // The pushed message is now the newest row and gets the unknown-direction icon.
        assertEquals(R.drawable.ic_unknown, shadowOf(row(log, 0).findViewById<ImageView>(R.id.im_direction).drawable).createdFromResId)
    }

    /** The log screen's menu as it is prepared for showing. */
    private fun shownMenu(a: LogActivity) = PopupMenu(a, View(a)).menu.also { a.onCreateOptionsMenu(it); a.onPrepareOptionsMenu(it) }

    @Test
    fun verboseIsStoredAndSentInLaterRequests() {
        // The first pass turns verbose on and the second turns it off again, so each value is
        // written and sent once.
        for (verbose in listOf(true, false)) {
            val log = openLog()
            val item = shownMenu(log).findItem(R.id.action_verbose)
            // The item shows the opposite of the value about to be selected, because selecting it
            // toggles the preference.
            assertEquals(!verbose, item.isChecked)
            log.onOptionsItemSelected(item)
            assertTrue(Screens.idleUntil { get<AppPreferences>().isLogVerbose == verbose })
            log.onBackPressed()
            // The network screen comes back to the front so that its button sends a new request
            // that reads the preference.
            network.restart().resume()
            bondedDevices()
            // The most recent message sent to the gateway must carry the newly stored flag.
            assertTrue(gateway.received.last().contains("\"returnVerbose\": $verbose"))
        }
    }

    @Test
    fun clearEmptiesTheLog() {
        val log = openLog()
        menu(log, R.id.action_clear, confirm = true)
        assertTrue(Screens.idleUntil { rows(log).adapter!!.itemCount == 0 })
        assertEquals(View.VISIBLE, log.findViewById<View>(R.id.v_empty_list).visibility)
        assertTrue(get<Enumerator>().getLogs().isEmpty())
        // Once the log is empty, clear and export both show the same toast without asking for
        // confirmation.
        assertEquals("The log is empty.", menu(log, R.id.action_clear, confirm = false))
        assertEquals("The log is empty.", menu(log, R.id.action_export, confirm = false))
    }

    @Test
    fun exportWritesTheFileOnceStorageIsAllowed() {
        val log = openLog()
        // Confirming the export asks for the storage permissions before writing anything.
        menu(log, R.id.action_export, confirm = true)
        val asked = shadowOf(log).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions)
        // The permission is granted in the shadow and the result is delivered by hand, which lets
        // the export go on.
        log.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_GRANTED })

        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "IQRF")
        // The export writes one file into Downloads/IQRF and then shows a dialog that offers to
        // open Downloads.
        assertTrue(Screens.idleUntil { folder.listFiles()?.size == 1 && ShadowAlertDialog.getLatestAlertDialog().isShowing })
        val file = folder.listFiles()!!.single()
        // The file name is six digits, an underscore, six digits and ".txt".
        assertTrue(file.name.matches(Regex("\\d{6}_\\d{6}\\.txt")))
        val message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        assertEquals("Log exported to ${file.absolutePath}. Open Downloads?", message)
        val lines = file.readLines()
        // Index 2 is the title and index 3 the gateway line, because the file opens with a blank
        // line and a rule line.
        assertEquals("IQRF NETWORK MANAGER", lines[2])
        assertEquals("GATEWAY: ${gateway.url}", lines[3])
        // Each of the two logged messages appears once, tagged "[>] " for outgoing or "[<] " for
        // incoming.
        assertEquals(2, lines.count { it.startsWith("[<] ") || it.startsWith("[>] ") })
        // The export is newest first, so the incoming reply comes before the outgoing request.
        assertFalse(lines.indexOfFirst { it.startsWith("[<] ") } > lines.indexOfFirst { it.startsWith("[>] ") })
    }
}
