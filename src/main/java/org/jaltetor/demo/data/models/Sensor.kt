/*
 * Describes one sensor of a given type; its value is null when absent, and its display fields can
 * be changed.
 */
package org.jaltetor.demo.data.models

data class Sensor(
        val type: Int,
        var name: String,
        val shortName: String,
        var unit: String,
        var decimalPlaces: Int,
        var isBreakdown: Boolean,
        var value: Double?
)
