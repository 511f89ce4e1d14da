/*
 * Lists the sensor kinds, each with a numeric code and the icon shown for it. The codes are not
 * contiguous: 5 and 18 are absent, and the values jump to 128 and then 160. So an entry's ordinal
 * differs from its code, and finding an entry must compare against code rather than index by
 * position. Many kinds share icons; for example all the electrical quantities use ic_electricity.
 */
package org.jaltetor.demo.ui.views.peripheral

import androidx.annotation.DrawableRes
import org.jaltetor.demo.R

enum class SensorType(val code: Int, @DrawableRes val iconRes: Int) {
    UNKNOWN(0, R.drawable.ic_default_sensor),
    TEMPERATURE(1, R.drawable.ic_temperature),
    CO2(2, R.drawable.ic_co2),
    VOC(3, R.drawable.ic_warning),
    EXTRA_LOW_VOLTAGE(4, R.drawable.ic_electricity),
    /**
     * The first place ordinal and code split apart: LOW_VOLTAGE has ordinal 5 but code 6.
     */
    LOW_VOLTAGE(6, R.drawable.ic_electricity),
    CURRENT(7, R.drawable.ic_electricity),
    POWER(8, R.drawable.ic_electricity),
    MAINS_FREQUENCY(9, R.drawable.ic_electricity),
    TIME_SPAN(10, R.drawable.ic_time),
    ILLUMINANCE(11, R.drawable.ic_illuminance),
    NO2(12, R.drawable.ic_no2),
    SO2(13, R.drawable.ic_so2),
    CO(14, R.drawable.ic_co),
    O3(15, R.drawable.ic_o3),
    ATMOSPHERIC_PRESSURE(16, R.drawable.ic_atmospheric_pressure),
    COLOR_TEMPERATURE(17, R.drawable.ic_illuminance),
    SOUND_PRESSURE_LEVEL(19, R.drawable.ic_sound_pressure),
    ALTITUDE(20, R.drawable.ic_altitude),
    ACCELERATION(21, R.drawable.ic_acceleration),
    /**
     * The codes jump from 21 to 128 here.
     */
    HUMIDITY(128, R.drawable.ic_humidity),
    BINARY_DATA_7(129, R.drawable.ic_binary_data),
    POWER_FACTOR(130, R.drawable.ic_electricity),
    BINARY_DATA_30(160, R.drawable.ic_binary_data),
    CONSUMPTION(161, R.drawable.ic_electricity),
    DATETIME(162, R.drawable.ic_time),
    TIME_SPAN_LONG(163, R.drawable.ic_time),
    LATITUDE(164, R.drawable.ic_location_gray),
    LONGITUDE(165, R.drawable.ic_location_gray),
}
