/*
 * Wires a SocketClient's connected, disconnected, message and error callbacks to one
 * ConnectionManager through small reporter objects that reach it as owner.owner.
 */
package org.jaltetor.demo.connection

import org.jaltetor.demo.callbacks.socket.SocketClient

/**
 * Every call builds a new SocketClient whose four callbacks report to this ConnectionManager.
 */
internal class SshClientFactory(
    internal val owner: ConnectionManager
): () -> SocketClient {

    override fun invoke(): SocketClient {
        return SocketClient(
            SshConnectedReporter(this),
            SshDisconnectedReporter(this),
            SshMessageForwarder(this),
            SshErrorReporter(this)
        )
    }
}
