package org.jaltetor.demo.ui.broker

import org.jaltetor.demo.data.models.Configuration

/**
 * Hands each configuration to BrokerActivity along with the host's activity.
 */
internal class ConfigurationHandler(private val host: BrokerActivity.ObserverHost) : (Configuration) -> Unit {
  override operator fun invoke(it: Configuration) {
    BrokerActivity.observeBrokerConfigurationOf(host.activity, it)
  }

}
