/*
 * Relays a mode, an error code and its message unchanged to the host callback's onError; while the
 * host callback is null, the error goes nowhere.
 */
package org.jaltetor.demo.connection

internal class ModeErrorHandler(private val host: Enumerator) : (ConnectionMode, Int, String) -> Unit {
    fun handleModeError(mode: ConnectionMode, code: Int, errorMessage: String) {
        host.callback?.onError(mode, code, errorMessage)
    }

    override fun invoke(mode: ConnectionMode, code: Int, errorMessage: String) {
        handleModeError(mode, code, errorMessage)
    }
}
