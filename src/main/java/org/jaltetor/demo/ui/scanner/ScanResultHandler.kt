/*
 * Adapts the scanner's result callback to the activity, passing each decoded text to its view
 * model.
 */
package org.jaltetor.demo.ui.scanner

import com.google.zxing.Result
import me.dm7.barcodescanner.zxing.ZXingScannerView

internal class ScanResultHandler(
        private val outer: ScanActivity
) : ZXingScannerView.ResultHandler {

    override fun handleResult(rawResult: Result) {
        outer.viewModel.hashToHwpid(rawResult.text)
    }
}
