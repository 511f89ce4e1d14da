/*
 * Passes the connection mode to the host callback's onConnected, and is skipped while the host has
 * no callback.
 */
package org.jaltetor.demo.connection

internal class ModeChangedHandler(private val host: Enumerator) : (ConnectionMode) -> Unit {
    fun handleConnected(mode: ConnectionMode) {
        host.callback?.onConnected(mode)
    }

    override fun invoke(mode: ConnectionMode) {
        handleConnected(mode)
    }
}
