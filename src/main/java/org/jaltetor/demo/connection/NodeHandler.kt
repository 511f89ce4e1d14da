/*
 * Routes each node by its message: only the exact string network_Enumeration goes to the host's
 * onNodeEnumerated, and any other string goes to the callback's onNodeDiscovered.
 */
package org.jaltetor.demo.connection

import org.jaltetor.demo.data.models.IqrfNode

internal class NodeHandler(private val host: Enumerator) : (IqrfNode?, String) -> Unit {
    fun handleNode(node: IqrfNode?, message: String) {
        if (message == "network_Enumeration") {
            host.onNodeEnumerated(node)
        } else {
            host.callback?.onNodeDiscovered(node)
        }
    }

    override fun invoke(node: IqrfNode?, message: String) {
        handleNode(node, message)
    }
}
