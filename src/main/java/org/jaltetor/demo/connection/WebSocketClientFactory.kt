/*
 * Builds the same wiring as SshClientFactory, but for a SocketListener: four reporter objects hold
 * this factory and reach the ConnectionManager as owner.owner.
 */
package org.jaltetor.demo.connection

import org.jaltetor.demo.callbacks.socket.SocketListener

/**
 * Every call builds a new SocketListener whose four callbacks report to this ConnectionManager.
 */
internal class WebSocketClientFactory(
    internal val owner: ConnectionManager
): () -> SocketListener {

    override fun invoke(): SocketListener {
        return SocketListener(
            WebSocketConnectedReporter(this),
            WebSocketDisconnectedReporter(this),
            WebSocketMessageForwarder(this),
            WebSocketErrorReporter(this)
        )
    }
}
