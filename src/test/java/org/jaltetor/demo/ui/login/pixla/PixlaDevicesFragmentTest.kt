package org.jaltetor.demo.ui.login.pixla

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.jaltetor.demo.R
import org.jaltetor.demo.Screens
import org.jaltetor.demo.data.AppPreferences
import org.jaltetor.demo.data.models.PixlaLogin
import org.jaltetor.demo.network.RestClient
import org.jaltetor.demo.ui.login.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.context.stopKoin
import org.koin.core.get
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import standin.Cloud

/** The device list of a signed-in account, shown by LoginActivity as after a sign-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PixlaDevicesFragmentTest : KoinComponent {
    private val email = "ann@example.com"
    private val cloud = Cloud().apply {
        addAccount(email, "secret")
        // The decimal id is expected below to show as the MAC D8A98BB3E2F1.
        addDevice(email, "238222704894705", "Gateway A", "Office", longitude = 14.42, latitude = 50.08)
        // The id 255 must show as FF, so the MAC text is the id in hex with no padding to full
        // length.
        addDevice(email, "255", "Gateway B", online = false)
        // An id that is not a number must show the error string instead of a MAC.
        addDevice(email, "not-a-mac", "Gateway C", online = false)
        start()
    }

    @After
    fun tearDown() {
        cloud.shutdown()
        stopKoin()
    }

    private fun showDevices(token: String, url: String = cloud.url): Pair<LoginActivity, RecyclerView> {
        // Set before the activity is built, so the fragment's requests go to url; the 500 case
        // passes a MockWebServer address here.
        RestClient.pixlaBaseUrl = url
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Stored before the fragment is added, so the token is in place when the fragment loads;
        // the password is left empty.
        get<AppPreferences>().pixlaLogin = PixlaLogin(email, "", token)
        a.replaceFragment(PixlaDevicesFragment())
        // Waits only until the fragment's view is attached; each test waits for the list contents
        // or the loading state itself.
        Screens.idleUntil(2000) { a.findViewById<View>(R.id.rv_devices) != null }
        return a to a.findViewById(R.id.rv_devices)
    }

    private fun row(list: RecyclerView, position: Int): View {
        // A RecyclerView that was never measured has no view holders, so it is measured and laid
        // out at 480 by 800 to bind the first rows.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.measure(0, 0); list.layout(0, 0, 480, 800)
        }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()
    private fun shown(row: View, id: Int) = row.findViewById<View>(id).visibility == View.VISIBLE

    /** Name, description, location when given, MAC from the decimal id (or "Error"), online/offline; taps toast. */
    @Test
    fun listsDevicesAndTapsToast() {
        // The stored token already carries the Bearer prefix, in the same form the SMS login step
        // stores it.
        val (a, list) = showDevices("Bearer " + cloud.tokenFor(email))
        assertTrue(Screens.idleUntil(5000) { list.adapter?.itemCount == 3 })
        val first = row(list, 0)
        assertEquals("Gateway A", text(first, R.id.tv_name))
        assertEquals("Office", text(first, R.id.tv_description))
        // The string takes latitude first and then longitude, the reverse of the order given to
        // addDevice.
        assertEquals(a.getString(R.string.pixla_location, 50.08, 14.42), text(first, R.id.tv_location))
        assertTrue(shown(first, R.id.ll_location))
        assertEquals(a.getString(R.string.mac_address, "D8A98BB3E2F1"), text(first, R.id.tv_mac))
        assertEquals(a.getString(R.string.status_online), text(first, R.id.tv_status))
        val second = row(list, 1)
        // Gateway B has no description or location, so both views must be hidden rather than shown
        // empty.
        assertTrue(!shown(second, R.id.tv_description) && !shown(second, R.id.ll_location))
        assertEquals(a.getString(R.string.mac_address, "FF"), text(second, R.id.tv_mac))
        assertEquals(a.getString(R.string.status_offline), text(second, R.id.tv_status))
        assertEquals(a.getString(R.string.error), text(row(list, 2), R.id.tv_mac))
        Screens.screenshot(a, "pixla-devices")

        // An offline device's tap toasts device_offline, and an online one toasts the fixed
        // not-available text.
        second.performClick()
        assertEquals(a.getString(R.string.device_offline), ShadowToast.getTextOfLatestToast())
        first.performClick()
        assertEquals("Pixla connection is not available yet", ShadowToast.getTextOfLatestToast())
    }

    /** A token the cloud refuses (401) ends loading and shows no list. */
    @Test
    fun refusedTokenShowsNoList() = noList(showDevices("Bearer expired"))

    /** So does a server error (500). */
    @Test
    fun serverErrorShowsNoList() {
        // One queued 500 answers the fragment's request; the token is valid, so only the status
        // code causes the empty result.
        val server = MockWebServer().apply { enqueue(MockResponse().setResponseCode(500)); start() }
        try {
            noList(showDevices("Bearer " + cloud.tokenFor(email), server.url("/").toString()))
        } finally {
            server.shutdown()
        }
    }

    private fun noList(shown: Pair<LoginActivity, RecyclerView>) {
        val (a, list) = shown
        // Takes the view model through the fragment in fl_container, so the wait reads the same
        // loading state the screen shows.
        val vm = a.supportFragmentManager.findFragmentById(R.id.fl_container)!!.getViewModel<PixlaDevicesViewModel>()
        assertTrue(Screens.idleUntil(5000) { vm.loading.value == false })
        assertEquals(View.GONE, a.findViewById<View>(R.id.rl_progress).visibility)
        // A failed load must neither set an adapter nor show the empty-list text.
        assertTrue(list.adapter == null && !a.findViewById<View>(R.id.tv_empty).isShown)
    }
}
