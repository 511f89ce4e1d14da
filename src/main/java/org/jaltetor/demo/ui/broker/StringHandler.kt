package org.jaltetor.demo.ui.broker

/**
 * Forwards each error string to BrokerActivity along with the listener's activity.
 */
internal class StringHandler(private val UNDERLYING: SensorsListener) : (String) -> Unit {
  override operator fun invoke(it: String) {
    BrokerActivity.observeErrorOf(UNDERLYING.activity, it)
  }

}
