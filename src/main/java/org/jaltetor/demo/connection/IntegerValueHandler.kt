/*
 * Forwards a possibly null integer to the host callback's onNetworkDiscovered, and does nothing
 * while no callback is set.
 */
package org.jaltetor.demo.connection

internal class IntegerValueHandler(private val host: Enumerator) : (Int?) -> Unit {
    fun handleNetworkDiscovered(value: Int?) {
        host.callback?.onNetworkDiscovered(value)
    }

    override fun invoke(value: Int?) {
        handleNetworkDiscovered(value)
    }
}
