package org.jaltetor.demo.ui.broker

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.jaltetor.demo.data.models.EnumNode
import org.jaltetor.demo.data.models.InfoNode
import org.jaltetor.demo.data.models.IqrfNode
import org.jaltetor.demo.data.models.Node
import org.jaltetor.demo.ext.classTag
import timber.log.Timber

internal class NodeConnectedActor(private val owner: BrokerActivityVM) {
    suspend fun run(scope: CoroutineScope, channel: ReceiveChannel<IqrfNode?>) {
        // Nodes are handled one at a time, each after refreshDelay, so a burst of connections is
        // processed in sequence.
        channel.consumeEach { node ->
            Timber.tag(scope.classTag).d("onNodeConnected(): $node")
            delay(BrokerActivityVM.refreshDelay)
            if (node != null) {
                // Fall back to the bare address when no product is known for the HWPID
                val info = InfoNode(node.address).run {
                    // An unknown HWPID or a product not yet loaded keeps the bare InfoNode.
                    owner.service.getProduct(node.hwpid).value?.let {
                        InfoNode(node.address, it.name, it.company, it.homePage, it.pictureUrl, it.name)
                    } ?: this
                }
                val enum = EnumNode(node.address)
                val model = Node(node, info, enum)
                // The node is saved before it is published and before the enumerator receives
                // it.
                owner.database.saveNode(model)
                // Set on the main thread, so a node is never replaced unseen as with postValue.
                withContext(Dispatchers.Main) { owner.nodeSource.value = model }
                owner.enumerator.enumerateNode(node)
            } else withContext(Dispatchers.Main) { owner.nodeSource.value = null }
        }
    }
}
