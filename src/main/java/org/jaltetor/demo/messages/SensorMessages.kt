/*
 * Builds sensor enumerate and read requests and converts their responses into Sensor lists.
 * parseSensors describes the sensors a node has, without values. parseSensorValues pairs the node
 * address with sensors that carry read values and a breakdown flag. Both parsers use
 * result.sensors, and decimalPlaces defaults to -1 when the key is absent.
 */
package org.jaltetor.demo.messages

import logging.core.Logger
import org.jaltetor.demo.data.models.Sensor
import org.json.JSONArray
import org.json.JSONObject

class SensorMessages {
    fun createEnumerateRequest(nAdr: Int, msgId: String, returnVerbose: Boolean) =
        """
            {
              "mType": "iqrfSensor_Enumerate",
              "data": {
                "msgId": "%s",
                "req": {
                  "nAdr": %d,
                  "param": {}
                },
                "returnVerbose": %b
              }
            }
        """.trimIndent().format(msgId, nAdr, returnVerbose)

    /**
     * An exception on any entry discards the whole list, because the catch lies outside the loop,
     * and an empty list comes back instead. Callers cannot tell that apart from a node with no
     * sensors.
     */
    fun parseSensors(rsp: JSONObject) =
        try {
            val sensorsList = mutableListOf<Sensor>()
            val result = rsp.getJSONObject("result")
            val sensors = result.getJSONArray("sensors")

            for (i in 0 until sensors.length()) {
                val jSensor = sensors.get(i) as JSONObject
                sensorsList.add(Sensor(
                    type = jSensor.getInt("type"),
                    name = jSensor.getString("name"),
                    shortName = jSensor.getString("shortName"),
                    unit = jSensor.getString("unit"),
                    decimalPlaces = if (jSensor.has("decimalPlaces")) jSensor.getInt("decimalPlaces") else -1,
                    isBreakdown = false,
                    value = null
                ))
            }

            sensorsList
        } catch (e: Exception) {
            Logger.error(e)
            listOf<Sensor>()
        }

    /**
     * indexes is inserted through its toString, which yields compact JSON, so [0,2] appears as
     * "sensorIndexes": [0,2].
     */
    fun createReadSensorsWithTypesRequest(nAdr: Int, indexes: JSONArray, msgId: String, returnVerbose: Boolean) =
        """
            {
              "mType": "iqrfSensor_ReadSensorsWithTypes",
              "data": {
                "msgId": "%s",
                "req": {
                  "nAdr": %d,
                  "param": {
                    "sensorIndexes": %s 
                  }
                },
                "returnVerbose": %b
              }
            }
        """.trimIndent().format(msgId, nAdr, indexes ,returnVerbose)

    /**
     * Any failure, including an empty breakdown array at get(0), makes the whole result null
     * rather than a partial list.
     */
    fun parseSensorValues(rsp: JSONObject) =
        try {
            val nAdr = rsp.getInt("nAdr")
            val result = rsp.getJSONObject("result")
            val sensors = result.getJSONArray("sensors")
            val sensorsList = mutableListOf<Sensor>()

            for (i in 0 until sensors.length()) {
                var hasBreakdown = false
                var sensor = sensors.get(i) as JSONObject
                // A sensor with a breakdown is described by its first breakdown entry
                if (sensor.has("breakdown")) {
                    hasBreakdown = true
                    val breakdown = sensor.getJSONArray("breakdown")
                    sensor = breakdown.get(0) as JSONObject
                }

                // For {"breakdown":[{"type":1,...,"value":21.5}]} this adds a Sensor with
                // isBreakdown true and value 21.5. value becomes null when the key is missing or
                // holds JSON null, since isNull covers both cases.
                sensorsList.add(
                    Sensor(
                        type = sensor.getInt("type"),
                        name = sensor.getString("name"),
                        shortName = sensor.getString("shortName"),
                        unit = sensor.getString("unit"),
                        decimalPlaces = if (sensor.has("decimalPlaces")) sensor.getInt("decimalPlaces") else -1,
                        isBreakdown = hasBreakdown,
                        value = if (sensor.isNull("value")) null else sensor.getDouble("value")
                    )
                )
            }

            Pair(nAdr, sensorsList)
        } catch (e: Exception) {
            Logger.error(e)
            null
        }
}
