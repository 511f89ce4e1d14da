package org.jaltetor.demo.ui.broker

import org.jaltetor.demo.data.models.Configuration

/**
 * Hands each configuration to BrokerActivity along with the listener's activity.
 */
internal class ConfigurationHandler(private val listener: SensorsListener) : (Configuration) -> Unit {
  override operator fun invoke(it: Configuration) {
    BrokerActivity.observeBrokerConfigurationOf(listener.activity, it)
  }

}
