package org.jaltetor.demo.ui.broker

internal class BrokerRefresher(private val owner: BrokerActivity) : () -> Unit {
    fun refreshNodes() {
        // Refreshing here only calls disableNfcForeground; nothing else is reloaded.
        owner.disableNfcForeground()
    }

    override fun invoke() = refreshNodes()
}
