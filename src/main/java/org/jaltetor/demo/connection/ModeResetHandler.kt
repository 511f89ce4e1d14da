package org.jaltetor.demo.connection

internal class ModeResetHandler(private val host: Enumerator) : (ConnectionMode) -> Unit {
    fun handleModeReset(mode: ConnectionMode) {
        // A mode reset is reported to the callback as onConnected.
        host.callback?.onConnected(mode)
    }

    override fun invoke(mode: ConnectionMode) {
        handleModeReset(mode)
    }
}
