package org.jaltetor.demo.ui.broker

import androidx.recyclerview.widget.RecyclerView
import org.jaltetor.demo.R

internal class NodeItemUpdater(
    private val activity: BrokerActivity,
    private val position: Int
) : Function1<String, Unit> {
    /**
     * The same position must index this node in the adapter and in the view model. The cast fails
     * if the list uses another adapter.
     */
    fun updateNodeItem(name: String) {
        activity.deviceController.logBrokerNodeRename()
        (activity.findViewById<RecyclerView>(R.id.rv_nodes).adapter as NodesAdapter)
            .updateName(position, name)
        activity.viewModel.renameNode(position, name)
    }

    override fun invoke(p1: String) = updateNodeItem(p1)
}
