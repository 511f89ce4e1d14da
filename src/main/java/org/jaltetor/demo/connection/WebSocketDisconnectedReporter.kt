/*
 * Invoked with no arguments by the listener from WebSocketClientFactory, and passes WEB_SOCKET as
 * the dropped mode.
 */
package org.jaltetor.demo.connection

/**
 * Reports the web socket as disconnected to the factory's ConnectionManager.
 */
internal class WebSocketDisconnectedReporter(
    private val owner: WebSocketClientFactory
): () -> Unit {

    override fun invoke() {
        reportDisconnected()
    }

    private fun reportDisconnected() {
        owner.owner.onDisconnected(ConnectionMode.WEB_SOCKET)
    }
}
