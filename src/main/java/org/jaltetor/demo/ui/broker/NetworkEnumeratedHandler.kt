/*
 * Turns each Unit callback into an argument-free BrokerActivity call, with the activity taken from
 * host at call time.
 */
package org.jaltetor.demo.ui.broker

/**
 * Forwards each tick to BrokerActivity's network-enumerated observer for the host's activity.
 */
internal class NetworkEnumeratedHandler(private val host: BrokerActivity.ObserverHost) : (Unit) -> Unit {
  override operator fun invoke(it: Unit) {
    BrokerActivity.observeNetworkEnumeratedOf(host.activity)
  }

}
