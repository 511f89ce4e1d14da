/*
 * Runs a camera QR scanner and hands the first decoded code back to the calling activity. onResume
 * attaches a ScanResultHandler and starts the camera. The handler passes the scanned text to the
 * view model, whose result LiveData is observed here. That observer calls returnResult, which sets
 * RESULT_OK with the extras and finishes. onPause stops the camera and detaches the handler, so
 * scanning runs only while the activity is resumed.
 */
package org.jaltetor.demo.ui.scanner

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.google.zxing.BarcodeFormat
import kotlinx.coroutines.launch
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.jaltetor.demo.R
import org.jaltetor.demo.base.BaseActivity
import org.jaltetor.demo.data.models.SmartCode
import org.jaltetor.demo.ext.classTag
import org.jaltetor.demo.ext.observe
import timber.log.Timber

class ScanActivity : BaseActivity() {

    /**
     * NONE skips locking, so this must only be read from one thread; it is internal so
     * ScanResultHandler can reach it.
     */
    internal val viewModel by lazy(LazyThreadSafetyMode.NONE, ScanViewModelLazy(this, null, null))
    private val scannerView by lazy {
        val scannerView = ZXingScannerView(this).apply {
            setAutoFocus(true)
            setFormats(listOf(BarcodeFormat.QR_CODE))
        }
        // The first access also installs the scanner as the content view.
        setContentView(scannerView)
        scannerView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = getString(R.string.qr_code_reader)
        setupToolbar(title)
        observe(viewModel.result, ::returnResult)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Timber.tag(classTag).d("onOptionsItemSelected()")
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        launch {
            // The handler is set before the camera starts so the first decoded frame has somewhere
            // to go.
            scannerView.setResultHandler(ScanResultHandler(this@ScanActivity))
            scannerView.startCamera()
        }
    }

    override fun onPause() {
        super.onPause()
        launch {
            scannerView.stopCamera()
            scannerView.setResultHandler(null)
        }
    }

    private fun returnResult(result: Pair<String, SmartCode?>) {
        val returnIntent = Intent()
        returnIntent.putExtra("RAW", result.first)
        // This is null when decodeHash found no code, while RAW still carries the scanned text.
        returnIntent.putExtra("SMART_CODE", result.second)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }
}
