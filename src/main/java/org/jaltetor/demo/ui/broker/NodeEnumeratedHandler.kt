/*
 * Adapts a nullable EnumNode callback into a static BrokerActivity call, reading the activity from
 * host each time it runs.
 */
package org.jaltetor.demo.ui.broker

import org.jaltetor.demo.data.models.EnumNode

/**
 * Passes a possibly null enumerated node straight to BrokerActivity's observer.
 */
internal class NodeEnumeratedHandler(private val host: BrokerActivity.ObserverHost) : (EnumNode?) -> Unit {
  override operator fun invoke(node: EnumNode?) {
    BrokerActivity.observeNodeEnumeratedOf(host.activity, node)
  }

}
