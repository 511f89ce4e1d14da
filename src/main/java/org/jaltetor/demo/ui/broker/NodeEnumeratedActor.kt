package org.jaltetor.demo.ui.broker

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.jaltetor.demo.data.models.EnumNode
import org.jaltetor.demo.ext.classTag
import timber.log.Timber

internal class NodeEnumeratedActor(private val owner: BrokerActivityVM) {
    suspend fun run(scope: CoroutineScope, channel: ReceiveChannel<EnumNode?>) {
        // Each result waits pollDelay before handling, so results are processed strictly in order.
        channel.consumeEach { enum ->
            Timber.tag(scope.classTag).d("onNodeEnumerated(): $enum")
            delay(BrokerActivityVM.pollDelay)
            enum?.let { owner.database.insertEnumNode(it) }
            // A null result is not stored but is still published, which clears enumNodeSource.
            // Set on the main thread, so a result is never replaced unseen as with postValue.
            withContext(Dispatchers.Main) { owner.enumNodeSource.value = enum }
        }
    }
}
