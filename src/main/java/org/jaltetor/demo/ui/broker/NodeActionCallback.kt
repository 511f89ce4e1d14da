/*
 * Declares the node actions that the broker UI reports upward: re-enumerate, rename, both kinds of
 * unbond, and changes to lights, binary outputs and LEDs.
 */
package org.jaltetor.demo.ui.broker

import org.jaltetor.demo.data.models.IqrfNode
import org.jaltetor.demo.ui.views.peripheral.LedColor
import org.jaltetor.demo.ui.views.peripheral.LedCommand

interface NodeActionCallback {
    fun onNodeReenumerate(node: IqrfNode)
    fun onNodeRename(nodeAddr: Int, name: String)
    fun onNodeUnbondFromCoordinator(address: Int)
    fun onNodeUnbond(address: Int)
    fun onLightChanged(node: Int, light: Int, power: Int)
    fun onBinoutToggled(node: Int, binout: Int, on: Boolean)
    fun onLedChanged(node: Int, color: LedColor, action: LedCommand)
}
