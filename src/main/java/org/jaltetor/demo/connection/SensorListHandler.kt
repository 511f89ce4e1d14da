/*
 * Forwards the sensors and the address straight to the host's updateSensors, which takes the
 * address first, so the two arguments swap order.
 */
package org.jaltetor.demo.connection

import org.jaltetor.demo.data.models.Sensor

internal class SensorListHandler(private val host: Enumerator) : (List<Sensor>, Int) -> Unit {
    fun handleSensors(sensors: List<Sensor>, address: Int) {
        host.updateSensors(address, sensors)
    }

    override fun invoke(sensors: List<Sensor>, address: Int) {
        handleSensors(sensors, address)
    }
}
