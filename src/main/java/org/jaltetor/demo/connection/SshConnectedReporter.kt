/*
 * Reaches the ConnectionManager through owner.owner, so all reporters of one factory share its
 * manager.
 */
package org.jaltetor.demo.connection

/**
 * Reports an SSH_TUNNEL connection to the ConnectionManager held by the factory.
 */
internal class SshConnectedReporter(
    private val owner: SshClientFactory
): () -> Unit {

    override fun invoke() {
        reportConnected()
    }

    private fun reportConnected() {
        owner.owner.onConnected(ConnectionMode.SSH_TUNNEL)
    }
}
