package org.jaltetor.demo.ui.broker

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.jaltetor.demo.R
import org.jaltetor.demo.Screens
import org.jaltetor.demo.connection.Enumerator
import org.jaltetor.demo.data.IqrfDatabase
import org.jaltetor.demo.network.RestClient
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.Gateway
import standin.Products

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BrokerActivityTest : KoinComponent {
    private val gateway = Gateway().start()
    private val products = Products().apply { addProduct(2, "Relay board", "Stand-in Co", "https://example.com/relay"); start() }

    @Before
    fun setUp() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        timber.log.Timber.plant(timber.log.Timber.DebugTree())
        RestClient.repositoryBaseUrl = products.url
        get<Enumerator>().connect(gateway.url)
        assertTrue(Screens.idleUntil { get<Enumerator>().isConnected() })
    }

    @After
    fun tearDown() {
        gateway.shutdown()
        products.shutdown()
        stopKoin()
    }

    private fun rows(a: BrokerActivity) = a.findViewById<RecyclerView>(R.id.rv_nodes)

    private fun text(a: BrokerActivity, pos: Int, id: Int): String {
        val rv = rows(a)
        rv.measure(0, 0); rv.layout(0, 0, 480, 800)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<TextView>(id).text.toString()
    }

    @Test
    fun bondsNode() {
        val a = Robolectric.buildActivity(BrokerActivity::class.java).setup().get()
        shadowOf(a).clickMenuItem(R.id.action_bond)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(Screens.idleUntil(8000) { rows(a).adapter!!.itemCount == 1 && !dialog.isShowing })
        println("name=" + text(a, 0, R.id.name) + " product=" + text(a, 0, R.id.product) + " status=" + text(a, 0, R.id.status_text))
        Screens.idleUntil(3000) { false }
        println("name=" + text(a, 0, R.id.name) + " product=" + text(a, 0, R.id.product) + " status=" + text(a, 0, R.id.status_text))
        val nodes = runBlocking { get<IqrfDatabase>().loadNodes() }
        println("db=" + nodes)
        println("received=" + gateway.received.size)
        gateway.received.forEach { println(it.replace("\n", " ")) }
        Screens.screenshot(a, "probe")
    }
}
