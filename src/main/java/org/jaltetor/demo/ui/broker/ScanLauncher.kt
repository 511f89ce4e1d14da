package org.jaltetor.demo.ui.broker

import org.jaltetor.demo.ui.scanner.ScanActivity
import org.jaltetor.demo.ext.startActivityForResult

internal class ScanLauncher(private val owner: BrokerActivity) : () -> Unit {
    /**
     * Starts the scanner for a result under request code 21845.
     */
    fun openScanner() = owner.startActivityForResult(ScanActivity::class.java, 21845)
    override fun invoke() = openScanner()
}
