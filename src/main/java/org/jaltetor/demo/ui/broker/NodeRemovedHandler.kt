package org.jaltetor.demo.ui.broker

/**
 * Passes a possibly null removed-node integer straight to BrokerActivity.
 */
internal class NodeRemovedHandler(private val listener: SensorsListener) : (Int?) -> Unit {
  override operator fun invoke(integer: Int?) {
    BrokerActivity.observeNodeRemovedOf(listener.activity, integer)
  }

}
