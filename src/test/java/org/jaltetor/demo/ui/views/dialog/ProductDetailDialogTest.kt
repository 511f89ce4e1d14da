package org.jaltetor.demo.ui.views.dialog

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.jaltetor.demo.R
import org.jaltetor.demo.Screens
import org.jaltetor.demo.data.models.SmartCode
import org.jaltetor.demo.network.RestClient
import org.jaltetor.demo.ui.login.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.Products

/** The product dialog that LoginActivity opens for a scanned or read smart code. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProductDetailDialogTest {
    /**
     * Only hwpid 2 is registered, so any other hwpid is an unknown product.
     */
    private val products = Products().apply { addProduct(2, "Relay board", "Stand-in Co", "https://example.com/relay"); start() }

    @After
    fun tearDown() {
        products.shutdown()
        stopKoin()
    }

    private fun open(hwpid: Int): Pair<LoginActivity, View> {
        RestClient.repositoryBaseUrl = products.url
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The constructor shows the dialog by itself; the instance is not kept, and the shown
        // dialog is taken from ShadowDialog.
        ProductDetailDialog(a, R.string.product_detail, SmartCode(1, ByteArray(4), IntArray(16), hwpid, "", ""))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val root = dialog.window!!.decorView
        // Loading counts as finished when the progress view is gone, whether the lookup succeeded
        // or failed.
        assertTrue(Screens.idleUntil(5000) { root.findViewById<View>(R.id.ll_progress).visibility == View.GONE })
        return a to root
    }

    @Test
    fun showsProductOfKnownHwpid() {
        val (a, root) = open(2)
        assertEquals(a.getString(R.string.product_detail), root.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("Relay board", root.findViewById<TextView>(R.id.tv_product_name).text.toString())
        assertEquals("Stand-in Co", root.findViewById<TextView>(R.id.tv_company_name).text.toString())
        val image = root.findViewById<ImageView>(R.id.iv_product_image)
        // The stand-in's picture is one transparent pixel; the placeholder's centre is opaque grey.
        assertTrue(Screens.idleUntil(5000) {
            (image.drawable as? BitmapDrawable)?.bitmap?.let { it.getPixel(it.width / 2, it.height / 2) == 0 } == true
        })
        // A successful lookup must show no toast at all.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun unknownHwpidToastsNetworkError() {
        val (a, root) = open(7)
        assertEquals(a.getString(R.string.network_error), ShadowToast.getTextOfLatestToast())
        // On failure the name view stays empty.
        assertEquals("", root.findViewById<TextView>(R.id.tv_product_name).text.toString())
    }
}
