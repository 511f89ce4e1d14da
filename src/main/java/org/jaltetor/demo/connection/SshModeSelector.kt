package org.jaltetor.demo.connection

/**
 * Reports an SSH_TUNNEL connection to the ConnectionManager held by the factory.
 */
internal class SshModeSelector(
    private val owner: SshStateFactory
): () -> Unit {

    override fun invoke() {
        selectSshTunnel()
    }

    private fun selectSshTunnel() {
        owner.owner.onConnected(ConnectionMode.SSH_TUNNEL)
    }
}
