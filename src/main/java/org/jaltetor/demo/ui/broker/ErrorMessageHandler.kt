package org.jaltetor.demo.ui.broker

/**
 * Forwards each error string to BrokerActivity along with the listener's activity.
 */
internal class ErrorMessageHandler(private val listener: SensorsListener) : (String) -> Unit {
  override operator fun invoke(it: String) {
    BrokerActivity.observeErrorOf(listener.activity, it)
  }

}
