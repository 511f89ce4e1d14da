package org.jaltetor.demo.ui.broker

/**
 * Passes a possibly null removed-node integer straight to BrokerActivity.
 */
internal class IntegerHandler(private val UNDERLYING: SensorsListener) : kotlin.jvm.functions.Function1<Int?,Unit> {
  override operator fun invoke(integer: Int?) {
    BrokerActivity.observeNodeRemovedOf(UNDERLYING.activity, integer)
  }

}
