package org.jaltetor.demo.ui.broker

class NodeDisconnectedCoroutine(private val outer: BrokerActivityVM.ServicesCallback, private val nodeId: Int?) {

    suspend fun run() {
        // A null nodeId skips the database delete, but nodeDisconnected is still given the null.
        nodeId?.let {
            outer.viewModel.database.deleteNode(it)
        }
        outer.viewModel.nodeDisconnected.postValue(nodeId)
    }
}
