package org.jaltetor.demo.ui.broker

/**
 * Forwards each tick to BrokerActivity's network-enumerated observer for the listener's activity.
 */
internal class NetworkEnumeratedHandler(private val listener: SensorsListener) : (Unit) -> Unit {
  override operator fun invoke(it: Unit) {
    BrokerActivity.observeNetworkEnumeratedOf(listener.activity)
  }

}
