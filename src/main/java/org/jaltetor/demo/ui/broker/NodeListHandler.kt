package org.jaltetor.demo.ui.broker

import org.jaltetor.demo.data.models.Node

/**
 * Hands the whole node list to BrokerActivity along with the host's activity.
 */
internal class NodeListHandler(private val host: BrokerActivity.ObserverHost) : (List<Node>) -> Unit {
  override operator fun invoke(it: List<Node>) {
    BrokerActivity.observeListOfNodesOf(host.activity, it)
  }

}
