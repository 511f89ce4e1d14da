/*
 * A no-argument callback from WebSocketClientFactory's listener that tags the connection event as
 * WEB_SOCKET mode.
 */
package org.jaltetor.demo.connection

/**
 * Reports a WEB_SOCKET connection to the ConnectionManager held by the factory.
 */
internal class WebSocketConnectedReporter(
    private val owner: WebSocketClientFactory
): () -> Unit {

    override fun invoke() {
        reportConnected()
    }

    private fun reportConnected() {
        owner.owner.onConnected(ConnectionMode.WEB_SOCKET)
    }
}
