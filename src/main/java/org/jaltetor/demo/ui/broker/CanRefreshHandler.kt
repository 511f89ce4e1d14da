/*
 * Adapts a Boolean observer callback into a static BrokerActivity call, reading host.activity
 * again at every invocation.
 */
package org.jaltetor.demo.ui.broker

/**
 * Forwards each can-refresh flag to BrokerActivity for the host's activity.
 */
internal class CanRefreshHandler(private val host: BrokerActivity.ObserverHost) : (Boolean) -> Unit {
  override operator fun invoke(it: Boolean) {
    BrokerActivity.observeCanRefreshOf(host.activity, it)
  }

}
