/*
 * Adapts IqrfMessenger.onConnected into a function value that passes the newly connected
 * ConnectionMode through unchanged.
 */
package org.jaltetor.demo.connection

internal class ModeSetter(
    private val owner: IqrfMessenger
): (ConnectionMode) -> Unit {

    override fun invoke(mode: ConnectionMode) {
        forwardConnected(mode)
    }

    private fun forwardConnected(mode: ConnectionMode) {
        owner.onConnected(mode)
    }
}
