package org.jaltetor.demo.ui.broker

/**
 * Forwards each enumeration progress pair to BrokerActivity for the listener's activity.
 */
internal class EnumerationProgressHandler(private val listener: SensorsListener) : (Pair<Int,Int>) -> Unit {
  override operator fun invoke(it: Pair<Int,Int>) {
    BrokerActivity.observeEnumerationProgressOf(listener.activity, it)
  }

}
