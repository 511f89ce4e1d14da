/*
 * Turns a Unit-valued observer callback into an argument-free BrokerActivity call, so the Unit
 * value itself is dropped.
 */
package org.jaltetor.demo.ui.broker

/**
 * Forwards each tick to BrokerActivity's disconnected observer for the host's activity.
 */
internal class DisconnectedHandler(private val host: BrokerActivity.ObserverHost) : (Unit) -> Unit {
  override operator fun invoke(it: Unit) {
    BrokerActivity.observeDisconnectedOf(host.activity)
  }

}
