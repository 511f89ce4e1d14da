package org.jaltetor.demo.connection

import org.jaltetor.demo.callbacks.socket.SocketClient

/**
 * Every call builds a new SocketClient whose four callbacks report to this ConnectionManager.
 */
internal class SshStateFactory(
    internal val owner: ConnectionManager
): () -> SocketClient {

    override fun invoke(): SocketClient {
        return SocketClient(
            SshModeSelector(this),
            SshModeDeselector(this),
            MessageLogger(this),
            SshErrorReporter(this)
        )
    }
}
