/*
 * Names the transport a connection uses, with UNKNOWN when it is undetermined.
 */
package org.jaltetor.demo.connection

enum class ConnectionMode {
    UNKNOWN,
    WEB_SOCKET,
    SSH_TUNNEL
}
