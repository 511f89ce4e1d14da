/*
 * Converts sensor lists to and from one string by serializing each Sensor with Gson and joining
 * the JSON texts with '*'. Parsing splits on that same character.
 */
package org.jaltetor.demo.data.converters

import com.google.gson.Gson
import org.jaltetor.demo.data.models.Sensor
import org.koin.core.KoinComponent

// Sensors are stored as JSON objects joined by '*'
class SensorListConverter : KoinComponent {

    /**
     * Gson is fetched from Koin on first use, without synchronization.
     */
    private val gson: Gson by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get<Gson>()
    }

    /**
     * Empty input gives an empty list instead of parsing the single empty piece that split would
     * return.
     */
    fun parseSensors(string: String): List<Sensor> {
        return if (string.isNotEmpty()) {
            string.split('*').map {
                gson.fromJson(it, Sensor::class.java)
            }
        } else listOf()
    }

    /**
     * An empty list gives an empty string, which parseSensors turns back into an empty list.
     */
    fun serializeSensors(list: List<Sensor>): String {
        return if (list.isNotEmpty()) {
            buildString {
                append(gson.toJson(list.first()))
                for (i in 1 until list.size) {
                    append('*').append(gson.toJson(list[i]))
                }
            }
        } else ""
    }

}
