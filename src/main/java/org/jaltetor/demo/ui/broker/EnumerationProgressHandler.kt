/*
 * Relays an Int pair to a static BrokerActivity method, passing the pair whole without unpacking
 * or checking it.
 */
package org.jaltetor.demo.ui.broker

/**
 * Forwards each enumeration progress pair to BrokerActivity for the host's activity.
 */
internal class EnumerationProgressHandler(private val host: BrokerActivity.ObserverHost) : (Pair<Int,Int>) -> Unit {
  override operator fun invoke(it: Pair<Int,Int>) {
    BrokerActivity.observeEnumerationProgressOf(host.activity, it)
  }

}
