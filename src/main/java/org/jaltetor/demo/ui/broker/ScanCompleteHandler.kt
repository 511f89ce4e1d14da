package org.jaltetor.demo.ui.broker

/**
 * Forwards each tick to BrokerActivity's network-enumerated observer for the listener's activity.
 */
internal class ScanCompleteHandler(private val UNDERLYING: SensorsListener) : (Unit) -> Unit {
  override operator fun invoke(it: Unit) {
    BrokerActivity.observeNetworkEnumeratedOf(UNDERLYING.activity)
  }

}
