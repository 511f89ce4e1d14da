package org.jaltetor.demo.ui.broker

/**
 * Passes a possibly null removed-node integer straight to BrokerActivity.
 */
internal class IntegerHandler(private val UNDERLYING: SensorsListener) : (Int?) -> Unit {
  override operator fun invoke(integer: Int?) {
    BrokerActivity.observeNodeRemovedOf(UNDERLYING.activity, integer)
  }

}
