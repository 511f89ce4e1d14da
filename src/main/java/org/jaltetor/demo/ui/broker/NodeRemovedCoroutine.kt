/*
 * Deletes a removed node from the view model's database and then posts its id through
 * nodeRemovedSource. Because the post comes after deleteNode returns, observers are told only
 * after the delete call has finished.
 */
package org.jaltetor.demo.ui.broker

class NodeRemovedCoroutine(private val outer: BrokerActivityVM.ServicesCallback, private val nodeId: Int?) {

    suspend fun run() {
        // A null nodeId skips the database delete, but nodeRemovedSource is still given the null.
        nodeId?.let {
            outer.viewModel.database.deleteNode(it)
        }
        outer.viewModel.nodeRemovedSource.postValue(nodeId)
    }
}
