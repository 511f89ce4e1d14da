package org.jaltetor.demo.connection

/**
 * Reports the SSH tunnel as disconnected to the factory's ConnectionManager.
 */
internal class SshModeDeselector(
    private val owner: SshStateFactory
): () -> Unit {

    override fun invoke() {
        deselectSshTunnel()
    }

    private fun deselectSshTunnel() {
        owner.owner.onDisconnected(ConnectionMode.SSH_TUNNEL)
    }
}
