package org.jaltetor.demo.connection

import org.jaltetor.demo.data.models.EnumNode
import org.jaltetor.demo.data.models.IqrfNode
import org.jaltetor.demo.data.models.NodeStatus
import org.jaltetor.demo.data.models.Sensor

/**
 * Interface to declare the connection and node callback methods.
 */
interface ConnectionListener {
    /* Callback on connection established */
    fun onConnected(mode: ConnectionMode) {}

    /* Callback on connection lost */
    open fun onDisconnected(mode: ConnectionMode) {}

    /* Callback when a "simultaneously" sensor batch has finished */
    open fun onSimultaneousReadDone() {}

    /* Callback when all bonds were cleared (true on success) */
    fun onAllBondsCleared(enabled: Boolean) {}

    /* Callback with the bonded devices */
    open fun onBondedDevices(data: IntArray?) {}

    /* Callback on error */
    abstract fun onError(type: ConnectionMode, code: Int, message: String)

    /* Callback when status discovery is completed */
    open fun onComplete() {}

    /* Callback when status discovery is progress */
    open fun onProgress(nodes: Int, maxNodes: Int) {}

    /* Callback when node is discovered */
    open fun onNodeDiscovered(node: IqrfNode?) {}

    /* Callback with the number of nodes that discovery found */
    open fun onNetworkDiscovered(count: Int?) {}

    /* Callback when enumeration is completed */
    open fun onEnumerateComplete() {}

    /* Callback when a node was unbonded (null when none was) */
    open fun onNodeUnbonded(result: Int?) {}

    /* Callback when node enumerated */
    open fun onNodeEnumerated(node: EnumNode?) {}

    /* Callback when scan state changed */
    open fun onScanningChanged(scanning: Boolean) {}

    /* Callback when node status is updated */
    open fun onNodeStatusChanged(address: Int, status: NodeStatus) {}

    /* Callback when sensor values received */
    open fun onSensorsReceived(address: Int, sensors: List<Sensor>) {}
}
