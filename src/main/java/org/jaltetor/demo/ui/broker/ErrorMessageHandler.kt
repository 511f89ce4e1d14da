/*
 * Relays String callbacks to a static BrokerActivity method, with the activity read from host at
 * each call rather than stored.
 */
package org.jaltetor.demo.ui.broker

/**
 * Forwards each error string to BrokerActivity along with the host's activity.
 */
internal class ErrorMessageHandler(private val host: BrokerActivity.ObserverHost) : (String) -> Unit {
  override operator fun invoke(it: String) {
    BrokerActivity.observeErrorOf(host.activity, it)
  }

}
