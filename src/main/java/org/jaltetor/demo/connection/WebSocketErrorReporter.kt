/*
 * Turns a WebSocket client error code and message into a mode-tagged error by adding WEB_SOCKET
 * and passing both through the factory's own owner.
 */
package org.jaltetor.demo.connection

internal class WebSocketErrorReporter(
    private val owner: WebSocketClientFactory
): (Int, String) -> Unit {

    override fun invoke(errorCode: Int, errorMessage: String) {
        reportWebSocketError(errorCode, errorMessage)
    }

    private fun reportWebSocketError(errorCode: Int, errorMessage: String) {
        owner.owner.onError(ConnectionMode.WEB_SOCKET, errorCode, errorMessage)
    }
}
