/*
 * Pairs each LED colour with the drawable shown for it; UNKNOWN falls back to the illuminance
 * icon.
 */
package org.jaltetor.demo.ui.views.peripheral

import androidx.annotation.DrawableRes
import org.jaltetor.demo.R

enum class LedColor(
    @DrawableRes val drawableRes: Int,
) {
    RED(R.drawable.ic_led_red),
    GREEN(R.drawable.ic_led_green),
    UNKNOWN(R.drawable.ic_illuminance),
}
