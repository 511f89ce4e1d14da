package org.jaltetor.demo.ui.scanner

import com.google.zxing.Result

internal class ScanResultHandler(
        private val outer: ScanActivity
) : m.a.a.b.b {

    /**
     * Only the decoded text is forwarded; format and other result data are dropped.
     */
    override fun a(rawResult: Result) {
        val rawText = rawResult.text
        outer.viewModel.hashToHwpid(rawText)
    }
}
