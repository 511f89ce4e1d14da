package org.jaltetor.demo.connection

import org.jaltetor.demo.callbacks.socket.SocketListener

/**
 * Every call builds a new SocketListener whose four callbacks report to this ConnectionManager.
 */
internal class WebSocketStateFactory(
    internal val owner: ConnectionManager
): () -> SocketListener {

    override fun invoke(): SocketListener {
        return SocketListener(
            WebSocketSelector(this),
            WebSocketDeselector(this),
            WebSocketLogger(this),
            WebSocketErrorReporter(this)
        )
    }
}
