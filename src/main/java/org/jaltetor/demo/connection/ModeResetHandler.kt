package org.jaltetor.demo.connection

internal class ModeResetHandler(private val host: Enumerator) : (ConnectionMode) -> Unit {
    fun handleDisconnected(mode: ConnectionMode) {
        // A lost connection is reported to the callback as onDisconnected.
        host.callback?.onDisconnected(mode)
    }

    override fun invoke(mode: ConnectionMode) {
        handleDisconnected(mode)
    }
}
