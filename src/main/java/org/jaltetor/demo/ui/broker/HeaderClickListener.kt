/*
 * On a header click, constructs a NodeDetailDialog for this row's node, passing along the
 * adapter's context and its shared action callback.
 */
package org.jaltetor.demo.ui.broker

import android.view.View
import org.jaltetor.demo.data.models.Node
import org.jaltetor.demo.ui.views.dialog.NodeDetailDialog

class HeaderClickListener(
    private val node: Node,
    private val adapter: NodesAdapter,
    holder: NodesAdapter.NodeViewHolder
) : View.OnClickListener {
    override fun onClick(v: View) {
        NodeDetailDialog(adapter.context, node, adapter.callback)
    }
}
