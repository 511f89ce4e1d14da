package org.jaltetor.demo.ui.broker

/**
 * Forwards each tick to BrokerActivity's disconnected observer for the listener's activity.
 */
internal class DisconnectedHandler(private val listener: SensorsListener) : (Unit) -> Unit {
  override operator fun invoke(it: Unit) {
    BrokerActivity.observeDisconnectedOf(listener.activity)
  }

}
