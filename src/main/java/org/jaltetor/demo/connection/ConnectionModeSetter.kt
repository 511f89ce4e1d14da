/*
 * Wraps IqrfMessenger's disconnect handling as a one-argument function value, so a transport can
 * report which ConnectionMode dropped without holding the messenger type.
 */
package org.jaltetor.demo.connection

/**
 * Hands the lost connection's mode to IqrfMessenger.onDisconnected.
 */
internal class ConnectionModeSetter(
    private val owner: IqrfMessenger
): (ConnectionMode) -> Unit {

    override fun invoke(mode: ConnectionMode) {
        forwardDisconnected(mode)
    }

    private fun forwardDisconnected(mode: ConnectionMode) {
        owner.onDisconnected(mode)
    }
}
