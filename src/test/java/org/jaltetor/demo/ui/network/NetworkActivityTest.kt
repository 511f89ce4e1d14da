package org.jaltetor.demo.ui.network

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import kotlinx.coroutines.runBlocking
import org.jaltetor.demo.R
import org.jaltetor.demo.Screens
import org.jaltetor.demo.connection.Enumerator
import org.jaltetor.demo.data.AppPreferences
import org.jaltetor.demo.data.IqrfDatabase
import org.jaltetor.demo.ui.broker.BrokerActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.Gateway

@RunWith(RobolectricTestRunner::class)
class NetworkActivityTest : KoinComponent {
    private val gateway = Gateway().start()

    @Before
    fun setUp() {
        get<Enumerator>().connect(gateway.url)
        assertTrue(Screens.idleUntil { get<Enumerator>().isConnected() })
    }

    @After
    fun tearDown() {
        gateway.shutdown()
        stopKoin()
    }

    private fun open(): NetworkActivity {
        val broker = Robolectric.buildActivity(BrokerActivity::class.java).setup().get()
        shadowOf(broker).clickMenuItem(R.id.action_network)
        val intent = shadowOf(broker).nextStartedActivityForResult
        return Robolectric.buildActivity(NetworkActivity::class.java, intent.intent).setup().get()
    }

    private fun toastAfter(a: Activity, button: Int): String? {
        ShadowToast.reset()
        a.findViewById<View>(button).performClick()
        Screens.idleUntil(500) { false }
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
        Screens.idleUntil(5000) { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun probe() {
        gateway.network.bond(address = 3); gateway.network.bond(address = 7)
        val a = open()
        println("bonded: '" + toastAfter(a, R.id.b_bonded_devices) + "'")
        println("discovery: '" + toastAfter(a, R.id.b_network_discovery) + "'")
        println("clear: '" + toastAfter(a, R.id.b_clear_all_bonds) + "' nodes=" + gateway.network.size())
        gateway.network.bond(address = 3)
        println("clearC: '" + toastAfter(a, R.id.b_clear_all_bonds_from_coordinator) + "' nodes=" + gateway.network.size())
        println("bonded: '" + toastAfter(a, R.id.b_bonded_devices) + "'")
        println("discovery: '" + toastAfter(a, R.id.b_network_discovery) + "'")
        gateway.received.forEach { println(it.replace("\n", " ")) }
        a.onBackPressed()
        println("result=" + shadowOf(a).resultCode)
    }
}
