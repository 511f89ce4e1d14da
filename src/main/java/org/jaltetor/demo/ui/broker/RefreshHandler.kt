package org.jaltetor.demo.ui.broker

/**
 * Forwards each tick to BrokerActivity's disconnected observer for the listener's activity.
 */
internal class RefreshHandler(private val UNDERLYING: SensorsListener) : kotlin.jvm.functions.Function1<Unit,Unit> {
  override operator fun invoke(it: Unit) {
    BrokerActivity.observeDisconnectedOf(UNDERLYING.activity)
  }

}
