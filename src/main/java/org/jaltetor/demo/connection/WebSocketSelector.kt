package org.jaltetor.demo.connection

/**
 * Reports a WEB_SOCKET connection to the ConnectionManager held by the factory.
 */
internal class WebSocketSelector(
    private val owner: WebSocketStateFactory
): () -> Unit {

    override fun invoke() {
        selectWebSocket()
    }

    private fun selectWebSocket() {
        owner.owner.onConnected(ConnectionMode.WEB_SOCKET)
    }
}
