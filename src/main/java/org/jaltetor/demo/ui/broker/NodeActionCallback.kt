package org.jaltetor.demo.ui.broker

import org.jaltetor.demo.data.models.IqrfNode
import org.jaltetor.demo.ui.views.peripheral.LedColor
import org.jaltetor.demo.ui.views.peripheral.LedCommand

/**
 * The screen hosting NodesAdapter implements this. Node views pass node.iqrf.address as the node
 * or address argument.
 */
interface NodeActionCallback {
    fun onNodeChanged(node: IqrfNode)
    fun onNodeRenamed(nodeAddr: Int, name: String)
    fun onNodeRemove(address: Int)
    fun onNodeUnbond(address: Int)
    fun onBinoutChanged(node: Int, binout: Int, state: Int)
    fun onLightToggled(node: Int, lightIndex: Int, on: Boolean)
    fun onLedChanged(node: Int, color: LedColor, action: LedCommand)
}
