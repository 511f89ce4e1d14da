package org.jaltetor.demo.ui.broker

import androidx.recyclerview.widget.RecyclerView
import org.jaltetor.demo.R

internal class NodeItemUpdater(
    private val activity: BrokerActivity,
    private val address: Int
) : Function1<String, Unit> {
    /**
     * The node is found by its address in the adapter and in the view model. The cast fails if the
     * list uses another adapter.
     */
    fun updateNodeItem(name: String) {
        activity.analyticsLogger.logBrokerNodeRename()
        (activity.findViewById<RecyclerView>(R.id.rv_nodes).adapter as NodesAdapter)
            .updateName(address, name)
        activity.viewModel.renameNode(address, name)
    }

    override fun invoke(name: String) = updateNodeItem(name)
}
