package org.jaltetor.demo.connection

/**
 * Feeds each incoming message string unchanged to IqrfMessenger.handleIncoming.
 */
internal class MessageForwarder(
    private val owner: IqrfMessenger
): (String) -> Unit {

    override fun invoke(message: String) {
        forwardMessage(message)
    }

    private fun forwardMessage(message: String) {
        owner.handleIncoming(message)
    }
}
