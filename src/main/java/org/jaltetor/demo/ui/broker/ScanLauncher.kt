/*
 * Launches ScanActivity from BrokerActivity for a result; invoking the object does the same, so it
 * can be passed wherever a no-argument callback is expected.
 */
package org.jaltetor.demo.ui.broker

import org.jaltetor.demo.ui.scanner.ScanActivity
import org.jaltetor.demo.ext.startActivityForResult

internal class ScanLauncher(private val owner: BrokerActivity) : () -> Unit {
    /**
     * Starts the scanner for a result under BrokerActivity.REQUEST_SCAN.
     */
    fun openScanner() = owner.startActivityForResult(ScanActivity::class.java, BrokerActivity.REQUEST_SCAN)
    override fun invoke() = openScanner()
}
