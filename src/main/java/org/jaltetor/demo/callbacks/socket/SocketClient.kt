package org.jaltetor.demo.callbacks.socket

import org.jaltetor.demo.data.models.SshChannelLogin

// All operations are no-ops; the callbacks are accepted but not used.
class SocketClient(
    onConnected: () -> Unit,
    onDisconnected: () -> Unit,
    onMessageArrived: (String) -> Unit,
    onError: (Int, String) -> Unit
) {
    fun connect() {
    }

    fun send(message: String) {

    }

    fun disconnect() {

    }

    fun login(sshChannelLogin: SshChannelLogin) {

    }

    /**
     * This always returns false because connect() does nothing, so callers never see a connection.
     */
    fun isConnected(): Boolean {
        return false
    }
}
