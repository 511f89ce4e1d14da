/*
 * Adapts a nullable Node callback into a static BrokerActivity call, taking the activity from host
 * at each invocation.
 */
package org.jaltetor.demo.ui.broker

import org.jaltetor.demo.data.models.Node

/**
 * Passes a possibly null added node straight to BrokerActivity's observer.
 */
internal class NodeAddedHandler(private val host: BrokerActivity.ObserverHost) : (Node?) -> Unit {
  override operator fun invoke(node: Node?) {
    BrokerActivity.observeNodeAddedOf(host.activity, node)
  }

}
