/*
 * The listener's message callback from WebSocketClientFactory; web socket and SSH messages reach
 * the same onMessageArrived.
 */
package org.jaltetor.demo.connection

/**
 * Passes every web socket message unchanged to the ConnectionManager's onMessageArrived.
 */
internal class WebSocketMessageForwarder(
    private val owner: WebSocketClientFactory
): (String) -> Unit {

    override fun invoke(message: String) {
        forwardMessage(message)
    }

    private fun forwardMessage(message: String) {
        owner.owner.onMessageArrived(message)
    }
}
