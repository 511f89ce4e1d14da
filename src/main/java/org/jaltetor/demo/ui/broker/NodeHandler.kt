package org.jaltetor.demo.ui.broker

import org.jaltetor.demo.data.models.Node

/**
 * Passes a possibly null added node straight to BrokerActivity's observer.
 */
internal class NodeHandler(private val UNDERLYING: SensorsListener) : kotlin.jvm.functions.Function1<Node?,Unit> {
  override operator fun invoke(node: Node?) {
    BrokerActivity.observeNodeAddedOf(UNDERLYING.activity, node)
  }

}
