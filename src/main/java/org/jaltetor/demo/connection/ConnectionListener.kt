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
    fun onModeChanged(mode: ConnectionMode) {}

    /* Callback on connection lost */
    open fun onConnected(mode: ConnectionMode) {}

    /* Callback when a "simultaneously" sensor batch has finished */
    open fun onDisconnected() {}

    /* Callback when all bonds were cleared (true on success) */
    fun onAllBondsCleared(enabled: Boolean) {}

    /* Callback on notify data */
    open fun onDataReceived(data: IntArray?) {}

    /* Callback on error */
    abstract fun onError(type: ConnectionMode, code: Int, message: String)

    /* Callback when status discovery is completed */
    open fun onComplete() {}

    /* Callback when status discovery is progress */
    open fun onProgress(nodes: Int, maxNodes: Int) {}

    /* Callback when node is discovered */
    open fun onNodeDiscovered(node: IqrfNode?) {}

    /* Callback when count is updated */
    open fun onCountUpdated(count: Int?) {}

    /* Callback when enumeration is completed */
    open fun onEnumerateComplete() {}

    /* Callback when result is received */
    open fun onResultReceived(result: Int?) {}

    /* Callback when node enumerated */
    open fun onNodeEnumerated(node: EnumNode?) {}

    /* Callback when scan state changed */
    open fun onScanningChanged(scanning: Boolean) {}

    /* Callback when node status is updated */
    open fun onNodeStatusChanged(address: Int, status: NodeStatus) {}

    /* Callback when sensor values received */
    open fun onSensorsReceived(address: Int, sensors: List<Sensor>) {}
}
