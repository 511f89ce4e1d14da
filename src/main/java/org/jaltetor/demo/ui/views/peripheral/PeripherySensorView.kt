/*
 * Shows one Sensor as a row: an icon chosen by the sensor's type code, its name, its value and its
 * unit. bindSensor picks a SensorType, then formats the value according to whether decimalPlaces
 * is negative, whether the sensor is a breakdown, and its kind; temperature values also get a text
 * colour from colorForTemperature. Child views are fetched through findView, which caches lookups
 * by id.
 */
package org.jaltetor.demo.ui.views.peripheral

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.textview.MaterialTextView
import java.util.Locale
import org.jaltetor.demo.R
import org.jaltetor.demo.ViewIds
import org.jaltetor.demo.data.models.Sensor
import org.jaltetor.demo.ui.broker.NodeActionCallback
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class PeripherySensorView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    PeripheryView(context, attrs, defStyleAttr) {

    /**
     * Twelve colours used by colorForTemperature, from index 0 for below -23 to index 11 for 32
     * and above.
     */
    private val sensorColors =
        arrayOf("BA008C", "87068E", "5F2D96", "2F36FB", "3294FD", "36A342", "91CA42", "F7B501", "EC8B40", "ED0001", "B90002", "AF0001")
            .map { Color.parseColor("#$it") }

    companion object {
        private val dateFormatter = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm")
    }

    init {
        // The layout is inflated into this view itself (attachToRoot true), so the ids that
        // findView looks up are its children.
        layout = inflater.inflate(R.layout.periphery_sensor, this, true)
    }

    /**
     * Kept between binds; bindSensor changes it only when a SensorType code matches.
     */
    private var sensorKind: SensorType = SensorType.UNKNOWN

    // Child views looked up by id, cached after the first lookup
    private var viewCache: HashMap<Int, View?>? = null
    fun findView(id: Int): View? {
        if (viewCache == null)
            viewCache = HashMap()
        // A stored null reads the same as no entry, so an id missing from the layout is looked up
        // again on every call.
        var view = viewCache?.get(id)
        if (view == null) {
            view = findViewById(id)
            viewCache?.set(id, view)
        }
        return view
    }

    fun bindSensor(sensor: Sensor, cb: NodeActionCallback?) {
        callback = cb
        // With no matching code the previous kind stays: UNKNOWN on the first bind, otherwise the
        // kind of the sensor bound before.
        SensorType.values().firstOrNull { type -> type.code == sensor.type }?.let { sensorKind = it }

        findView(ViewIds.periphery_icon)!!.let { v ->
            (v as AppCompatImageView).setImageDrawable(context.getDrawable(sensorKind.iconRes))
        }

        findView(ViewIds.sensor_name)!!.let { v ->
            (v as MaterialTextView).text = sensor.name
        }

        // A negative decimalPlaces leaves the format to the sensor's kind; otherwise decimalPlaces
        // sets the precision.
        if (sensor.decimalPlaces < 0) {
            if (sensor.isBreakdown) {
                // In this branch a breakdown value gets one decimal whatever its kind, and a null
                // value shows "?".
                findView(ViewIds.sensor_value)!!.let { v ->
                    (v as MaterialTextView).text = sensor.value?.let { String.format("%.1f", it.toDouble()) } ?: "?"
                }
                findView(ViewIds.sensor_unit)!!.let { v ->
                    (v as MaterialTextView).text = sensor.unit
                }
            } else {
                when (sensorKind) {
                    // These kinds show whole numbers and don't set the unit view, so it keeps its
                    // earlier text.
                    SensorType.POWER_FACTOR, SensorType.BINARY_DATA_7, SensorType.BINARY_DATA_30 -> {
                        findView(ViewIds.sensor_value)!!.let { v ->
                            (v as MaterialTextView).text = sensor.value?.let { String.format("%.0f", it.toDouble()) } ?: "?"
                        }
                    }
                    // In this branch DATETIME shows as a plain number; only the branch for
                    // decimalPlaces of 0 or more prints it as a date.
                    SensorType.CO2, SensorType.VOC, SensorType.DATETIME -> {
                        findView(ViewIds.sensor_value)!!.let { v ->
                            (v as MaterialTextView).text = sensor.value?.let { String.format("%.0f", it.toDouble()) } ?: "?"
                        }
                        findView(ViewIds.sensor_unit)!!.let { v ->
                            (v as MaterialTextView).text = sensor.unit
                        }
                    }
                    SensorType.TEMPERATURE -> {
                        // The colour changes only when there is a value; with null the text shows
                        // "?" and keeps its earlier colour.
                        sensor.value?.toDouble()?.let { s ->
                            String.format("%.1f", s)
                            findView(ViewIds.sensor_value)!!.let { v -> (v as MaterialTextView).setTextColor(colorForTemperature(s)) }
                            findView(ViewIds.sensor_value)!!.let { v -> (v as MaterialTextView).text = String.format("%.1f", s) }
                        } ?: findView(ViewIds.sensor_value)!!.let { v ->
                            (v as MaterialTextView).text = "?"
                        }
                        findView(ViewIds.sensor_unit)!!.let { v ->
                            (v as MaterialTextView).text = sensor.unit
                        }
                    }
                    else -> {
                        findView(ViewIds.sensor_value)!!.let { v ->
                            (v as MaterialTextView).text =
                                sensor.value?.let { String.format("%.1f", it.toDouble()) } ?: "?"
                        }
                        findView(ViewIds.sensor_unit)!!.let { v ->
                            (v as MaterialTextView).text = sensor.unit
                        }
                    }
                }
            }
        } else {
            if (sensor.isBreakdown) {
                findView(ViewIds.sensor_value)!!.let { v ->
                    (v as MaterialTextView).text =
                        sensor.value?.let { String.format(Locale.getDefault(), "%.${sensor.decimalPlaces}f", it.toDouble()) } ?: "?"
                }
                findView(ViewIds.sensor_unit)!!.let { v ->
                    (v as MaterialTextView).text = sensor.unit
                }
            } else {
                if (sensorKind == SensorType.TEMPERATURE) {
                    // As above, a null value leaves the earlier text colour in place.
                    sensor.value?.toDouble()?.let { s -> findView(ViewIds.sensor_value)!!.let { v -> (v as MaterialTextView).setTextColor(colorForTemperature(s)) } }
                }
                findView(ViewIds.sensor_value)!!.let { v ->
                    (v as MaterialTextView).text = sensor.value?.let {
                        if (sensorKind == SensorType.DATETIME) {
                            // The value is taken as seconds since the epoch, truncated (1.9
                            // becomes 1), turned into milliseconds for Joda and printed in the
                            // default time zone; 0 prints as 01.01.1970 00:00 where that zone is
                            // UTC.
                            dateFormatter.print(DateTime(it.toDouble().toLong() * 1000))
                        } else {
                            // The precision is built into the pattern: decimalPlaces 2 gives
                            // "%.2f", so 21.456 shows as 21.46 with the default locale's decimal
                            // sign.
                            String.format(Locale.getDefault(), "%.${sensor.decimalPlaces}f", it.toDouble())
                        }
                    } ?: "?"
                }
                findView(ViewIds.sensor_unit)!!.let { v ->
                    (v as MaterialTextView).text = sensor.unit
                }
            }
        }
    }

    private fun colorForTemperature(s: Double): Int {
        // The bounds are checked in rising order, so each value takes the first bound it falls
        // below: 18.5 fails < 16 and passes < 21, giving index 8.
        return when {
            s < -23 -> sensorColors[0]
            s < -18 -> sensorColors[1]
            s < -12 -> sensorColors[2]
            s < -7 -> sensorColors[3]
            s < -1 -> sensorColors[4]
            s < 4 -> sensorColors[5]
            s < 10 -> sensorColors[6]
            s < 16 -> sensorColors[7]
            s < 21 -> sensorColors[8]
            s < 27 -> sensorColors[9]
            s < 32 -> sensorColors[10]
            else -> sensorColors[11]
        }

    }
}
