/*
 * Forwards each address-and-sensor-list pair it receives to the owning activity's
 * observeSensorRefreshed, reached through the observer host.
 */
package org.jaltetor.demo.ui.broker

import org.jaltetor.demo.data.models.Sensor

class SensorsUpdateHandler(private val parent: BrokerActivity.ObserverHost) : (Pair<Int, List<Sensor>>) -> Unit {
    private fun onSensorsUpdated(it: Pair<Int, List<Sensor>>) {
        parent.activity.observeSensorRefreshed(it)
    }

    override fun invoke(it: Pair<Int, List<Sensor>>) {
        onSensorsUpdated(it)
    }
}
