/*
 * Wraps NFC cancellation as a no-argument function, so it can be passed wherever a () -> Unit is
 * expected.
 */
package org.jaltetor.demo.ui.broker

internal class NfcReadingCanceller(private val owner: BrokerActivity) : () -> Unit {
    fun cancelNfcReading() {
        // Cancelling the tag read only turns foreground dispatch off.
        owner.disableNfcForeground()
    }

    override fun invoke() = cancelNfcReading()
}
