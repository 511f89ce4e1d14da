/*
 * Invoked with no arguments by the SocketClient from SshClientFactory, and passes SSH_TUNNEL as
 * the mode that dropped.
 */
package org.jaltetor.demo.connection

/**
 * Reports the SSH tunnel as disconnected to the factory's ConnectionManager.
 */
internal class SshDisconnectedReporter(
    private val owner: SshClientFactory
): () -> Unit {

    override fun invoke() {
        reportDisconnected()
    }

    private fun reportDisconnected() {
        owner.owner.onDisconnected(ConnectionMode.SSH_TUNNEL)
    }
}
