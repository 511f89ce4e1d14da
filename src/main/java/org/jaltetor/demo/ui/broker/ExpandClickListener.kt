/*
 * Flips a node's expanded flag on each click, then has the adapter redraw that row's expand icon
 * and dock visibility.
 */
package org.jaltetor.demo.ui.broker

import android.view.View
import org.jaltetor.demo.data.models.Node

class ExpandClickListener(
    private val node: Node,
    private val adapter: NodesAdapter,
    private val holder: NodesAdapter.NodeViewHolder
) : View.OnClickListener {
    override fun onClick(v: View) {
        node.itemsVisible = !node.itemsVisible
        adapter.updateExpandState(node, holder)
    }
}
