package org.jaltetor.demo.connection

/**
 * Hands the mode to IqrfMessenger.relayBuilder rather than to onConnected.
 */
internal class ConnectionModeSetter(
    private val owner: IqrfMessenger
): (ConnectionMode) -> Unit {

    override fun invoke(mode: ConnectionMode) {
        setConnectionMode(mode)
    }

    private fun setConnectionMode(mode: ConnectionMode) {
        owner.relayBuilder(mode)
    }
}
