/*
 * Adapts a nullable Int callback into a static BrokerActivity call, with the activity looked up
 * through host on every call.
 */
package org.jaltetor.demo.ui.broker

/**
 * Passes a possibly null removed-node integer straight to BrokerActivity.
 */
internal class NodeRemovedHandler(private val host: BrokerActivity.ObserverHost) : (Int?) -> Unit {
  override operator fun invoke(integer: Int?) {
    BrokerActivity.observeNodeRemovedOf(host.activity, integer)
  }

}
