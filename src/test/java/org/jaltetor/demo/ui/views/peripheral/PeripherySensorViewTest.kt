/*
 * Binds one Sensor to a PeripherySensorView and reads its value and unit views. The checks cover
 * rounding to the given decimals, a question mark for a missing value, formats chosen by type code
 * when precision is -1, a timestamp for type 162, and the colour bands of temperature, type 1.
 */
package org.jaltetor.demo.ui.views.peripheral

import android.graphics.Color
import android.widget.TextView
import org.jaltetor.demo.R
import org.jaltetor.demo.data.models.Sensor
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** How a sensor's type code, precision and temperature show in its row. */
@RunWith(RobolectricTestRunner::class)
class PeripherySensorViewTest {
    @After
    fun tearDown() = stopKoin()

    private fun show(type: Int, value: Double?, decimals: Int, unit: String = "u"): TextView {
        val view = PeripherySensorView(RuntimeEnvironment.getApplication())
        view.bindSensor(Sensor(type, "name", "n", unit, decimals, false, value), null)
        // Types 129, 130 and 160 show no unit, and every other type shows the one it was given.
        assertEquals(unit.takeIf { type !in listOf(129, 130, 160) } ?: "", view.findViewById<TextView>(R.id.sensor_unit).text.toString())
        return view.findViewById(R.id.sensor_value)
    }

    private fun text(type: Int, value: Double?, decimals: Int) = show(type, value, decimals).text.toString()

    @Test
    fun typeCodeAndPrecisionChooseTheFormat() {
        // 21.456 at two decimals shows as 21.46.
        assertEquals("21.46", text(1, 21.456, 2))
        assertEquals("?", text(128, null, 1))
        // Without precision: by kind, found by code (21 is acceleration, 129 binary data).
        assertEquals("9.8", text(21, 9.81, -1))
        assertEquals("1", text(129, 1.0, -1))
        // Type 2 without precision shows no decimals, so 650.4 becomes 650.
        assertEquals("650", text(2, 650.4, -1))
        // Type 162 reads the value as seconds since the epoch: 90 becomes DateTime(90 000 ms),
        // printed in the default time zone.
        assertEquals(DateTimeFormat.forPattern("dd.MM.yyyy HH:mm").print(DateTime(90_000L)), text(162, 90.0, 0))
    }

    @Test
    fun temperatureBandsColourTheValue() {
        // Eleven bounds split the scale into twelve colours, and each bound is the first value of
        // the next band; for example, -23.1 must be BA008C and -23 must be 87068E.
        val bounds = listOf(-23, -18, -12, -7, -1, 4, 10, 16, 21, 27, 32)
        val colours = listOf("BA008C", "87068E", "5F2D96", "2F36FB", "3294FD", "36A342", "91CA42", "F7B501", "EC8B40", "ED0001", "B90002", "AF0001")
        // Checks 0.1 below each bound with one decimal and the bound itself without precision, so
        // both sides of every edge are covered.
        bounds.forEachIndexed { i, bound ->
            assertEquals("below $bound", Color.parseColor("#" + colours[i]), show(1, bound - 0.1, 1).currentTextColor)
            assertEquals("at $bound", Color.parseColor("#" + colours[i + 1]), show(1, bound.toDouble(), -1).currentTextColor)
        }
    }
}
