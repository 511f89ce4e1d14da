package org.jaltetor.demo.ui.broker

import org.jaltetor.demo.data.models.Node

/**
 * Hands the whole node list to BrokerActivity along with the listener's activity.
 */
internal class NodeListHandler(private val listener: SensorsListener) : (List<Node>) -> Unit {
  override operator fun invoke(it: List<Node>) {
    BrokerActivity.observeListOfNodesOf(listener.activity, it)
  }

}
