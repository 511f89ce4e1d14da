package org.jaltetor.demo.connection

import org.jaltetor.demo.callbacks.socket.SocketClient
import org.jaltetor.demo.callbacks.socket.SocketListener
import org.jaltetor.demo.data.models.SshChannelLogin

class ConnectionManager(
    internal val onConnected: (ConnectionMode) -> Unit,
    internal val onDisconnected: (ConnectionMode) -> Unit,
    internal val onMessageArrived: (String) -> Unit,
    internal val onError: (ConnectionMode, Int, String) -> Unit
) {
    /**
     * Stays UNKNOWN until connect(); until then disconnect, reconnect and sendMessage only report
     * error code 0 through onError.
     */
    private var connectionType: ConnectionMode = ConnectionMode.UNKNOWN
    private var sshLogin: SshChannelLogin = SshChannelLogin()
    private var endpoint: String = ""

    /**
     * Created on first use and then reused, so reconnect reopens the same client; both clients
     * share the same four callbacks.
     */
    private val webSocketClient: SocketListener by lazy {
        WebSocketClientFactory(this).invoke()
    }
    private val sshTunnel: SocketClient by lazy {
        SshClientFactory(this).invoke()
    }

    /**
     * Open a web socket connection at the given address
     * @param url [String] web socket address
     */
    fun connect(url: String) {
        // Stored before opening so reconnect() can reopen the same address, and the mode is set
        // first so later calls route to the web socket.
        endpoint = url
        connectionType = ConnectionMode.WEB_SOCKET
        webSocketClient.open(url)
    }

    /**
     * Close the Socket connection or SSH tunnel
     */
    fun disconnect() {
        when (connectionType) {
            ConnectionMode.WEB_SOCKET -> webSocketClient.close()
            ConnectionMode.SSH_TUNNEL -> sshTunnel.disconnect()
            else -> onError.invoke(ConnectionMode.UNKNOWN, 0, "Error")
        }
    }

    /**
     * Get the endpoint address.
     * @return [String] the server address, or "Error" when no connection mode is set
     */
    fun getAddress(): String {
        return when (connectionType) {
            ConnectionMode.WEB_SOCKET -> endpoint
            // Built from the SSH login, e.g. host "gw" with port 22 gives "gw:22".
            ConnectionMode.SSH_TUNNEL -> "${sshLogin.host}:${sshLogin.port}"
            else -> "Error"
        }
    }

    /**
     * Check if the socket is open or closed.
     * @return [Boolean] returns true if it is opened, false if it is closed
     */
    fun isConnected(): Boolean {
        // With no mode set this returns false without invoking onError.
        return when (connectionType) {
            ConnectionMode.WEB_SOCKET -> webSocketClient.isOpen()
            ConnectionMode.SSH_TUNNEL -> sshTunnel.isConnected()
            else -> false
        }
    }

    /**
     * Try to reconnect after socket is closed.
     */
    fun reconnect() {
        when (connectionType) {
            ConnectionMode.WEB_SOCKET -> webSocketClient.open(this.endpoint)
            ConnectionMode.SSH_TUNNEL -> sshTunnel.login(this.sshLogin)
            else -> onError.invoke(ConnectionMode.UNKNOWN, 0, "Error")
        }
    }

    /**
     * Send a message over the socket connection or SSH tunnel.
     * @param message [String]
     */
    fun sendMessage(message: String) {
        when (connectionType) {
            ConnectionMode.WEB_SOCKET -> webSocketClient.sendMessage(message)
            ConnectionMode.SSH_TUNNEL -> sshTunnel.send(message)
            else -> onError.invoke(ConnectionMode.UNKNOWN, 0, "Error")
        }
    }
}
