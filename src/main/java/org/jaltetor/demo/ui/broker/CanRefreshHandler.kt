package org.jaltetor.demo.ui.broker

/**
 * Forwards each can-refresh flag to BrokerActivity for the listener's activity.
 */
internal class CanRefreshHandler(private val listener: SensorsListener) : (Boolean) -> Unit {
  override operator fun invoke(it: Boolean) {
    BrokerActivity.observeCanRefreshOf(listener.activity, it)
  }

}
