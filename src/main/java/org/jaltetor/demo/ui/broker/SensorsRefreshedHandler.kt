/*
 * Turns each Unit callback into an argument-free BrokerActivity call, so the Unit value is dropped
 * and only the activity is passed.
 */
package org.jaltetor.demo.ui.broker

/**
 * Forwards each tick to BrokerActivity's sensors-refreshed observer for this host's activity.
 */
internal class SensorsRefreshedHandler(private val host: BrokerActivity.ObserverHost) : (Unit) -> Unit {
  override operator fun invoke(it: Unit) {
    BrokerActivity.observeSensorsRefreshedOf(host.activity)
  }

}
