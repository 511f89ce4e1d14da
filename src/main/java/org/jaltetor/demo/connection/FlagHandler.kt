/*
 * Turns a Boolean callback into a call to the host callback's onAllBondsCleared, and does nothing
 * while the host has no callback.
 */
package org.jaltetor.demo.connection

internal class FlagHandler(private val host: Enumerator) : (Boolean) -> Unit {
    fun handleAllBondsCleared(enabled: Boolean) {
        host.callback?.onAllBondsCleared(enabled)
    }

    override fun invoke(enabled: Boolean) {
        handleAllBondsCleared(enabled)
    }
}
