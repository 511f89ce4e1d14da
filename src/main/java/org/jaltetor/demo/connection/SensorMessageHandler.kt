/*
 * Forwards sensors, address and message to the host's processResult with the address moved first;
 * unlike the callback relays, this call runs even when host.callback is unset.
 */
package org.jaltetor.demo.connection

import org.jaltetor.demo.data.models.Sensor

internal class SensorMessageHandler(private val host: Enumerator) : (List<Sensor>, Int, String) -> Unit {
    fun handleSensorMessage(sensors: List<Sensor>, address: Int, message: String) {
        host.processResult(address, sensors, message)
    }

    override fun invoke(sensors: List<Sensor>, address: Int, message: String) {
        handleSensorMessage(sensors, address, message)
    }
}
