/*
 * Hands an address and its new status to the host callback's onNodeStatusChanged, and does nothing
 * while the host has no callback.
 */
package org.jaltetor.demo.connection

import org.jaltetor.demo.data.models.NodeStatus

internal class NodeStatusHandler(private val host: Enumerator) : (Int, NodeStatus) -> Unit {
    fun handleNodeStatus(address: Int, status: NodeStatus) {
        host.callback?.onNodeStatusChanged(address, status)
    }

    override fun invoke(address: Int, status: NodeStatus) {
        handleNodeStatus(address, status)
    }
}
