package org.jaltetor.demo.ui.broker

/**
 * Forwards each can-refresh flag to BrokerActivity for the listener's activity.
 */
internal class BooleanHandler(private val UNDERLYING: SensorsListener) : (Boolean) -> Unit {
  override operator fun invoke(it: Boolean) {
    BrokerActivity.observeCanRefreshOf(UNDERLYING.activity, it)
  }

}
