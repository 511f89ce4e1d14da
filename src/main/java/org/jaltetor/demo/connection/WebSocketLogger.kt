package org.jaltetor.demo.connection

/**
 * Passes every web socket message unchanged to the ConnectionManager's onMessageArrived.
 */
internal class WebSocketLogger(
    private val owner: WebSocketStateFactory
): (String) -> Unit {

    override fun invoke(message: String) {
        logWebSocketMessage(message)
    }

    private fun logWebSocketMessage(message: String) {
        owner.owner.onMessageArrived(message)
    }
}
