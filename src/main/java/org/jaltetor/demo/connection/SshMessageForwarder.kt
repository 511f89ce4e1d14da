/*
 * The message callback of the SocketClient from SshClientFactory, with no filtering or change on
 * the way to the manager.
 */
package org.jaltetor.demo.connection

/**
 * Passes every SSH socket message unchanged to the ConnectionManager's onMessageArrived.
 */
internal class SshMessageForwarder(
    private val owner: SshClientFactory
): (String) -> Unit {

    override fun invoke(message: String) {
        forwardMessage(message)
    }

    private fun forwardMessage(message: String) {
        owner.owner.onMessageArrived(message)
    }
}
