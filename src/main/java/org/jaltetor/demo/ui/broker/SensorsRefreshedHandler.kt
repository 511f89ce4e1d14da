package org.jaltetor.demo.ui.broker

/**
 * Forwards each tick to BrokerActivity's sensors-refreshed observer for this listener's activity.
 */
internal class SensorsRefreshedHandler(private val listener: SensorsListener) : (Unit) -> Unit {
  override operator fun invoke(it: Unit) {
    BrokerActivity.observeSensorsRefreshedOf(listener.activity)
  }

}
