package org.jaltetor.demo.connection

/**
 * Reports the web socket as disconnected to the factory's ConnectionManager.
 */
internal class WebSocketDeselector(
    private val owner: WebSocketStateFactory
): () -> Unit {

    override fun invoke() {
        deselectWebSocket()
    }

    private fun deselectWebSocket() {
        owner.owner.onDisconnected(ConnectionMode.WEB_SOCKET)
    }
}
