/*
 * Relays an Int and NodeStatus pair to a static BrokerActivity method, reading the activity from
 * host at the moment of each call.
 */
package org.jaltetor.demo.ui.broker

import org.jaltetor.demo.data.models.NodeStatus

/**
 * Forwards each address and status pair to BrokerActivity's status-changed observer.
 */
internal class StatusChangedHandler(private val host: BrokerActivity.ObserverHost) : (Pair<Int,NodeStatus>) -> Unit {
  override operator fun invoke(it: Pair<Int,NodeStatus>) {
    BrokerActivity.observeStatusChangedOf(host.activity, it)
  }

}
