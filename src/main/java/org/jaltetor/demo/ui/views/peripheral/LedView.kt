/*
 * Shows one LED with on, off and pulse buttons, each sending onLedChanged with the bound address,
 * the LED colour and its matching LedCommand. Listeners are attached once in init, and bind later
 * supplies the address, colour, display name and callback they read. Until bind runs, address is
 * null and presses are ignored.
 */
package org.jaltetor.demo.ui.views.peripheral

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.textview.MaterialTextView
import org.jaltetor.demo.R
import org.jaltetor.demo.ViewIds
import org.jaltetor.demo.ui.broker.NodeActionCallback

class LedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : PeripheryView(context, attrs, defStyleAttr) {

    /**
     * Stays UNKNOWN until bind, and is sent with every command so the receiver knows which LED was
     * pressed.
     */
    private var ledType: LedColor = LedColor.UNKNOWN

    init {
        layout = inflater.inflate(R.layout.periphery_led, this, true)
        layout.findViewById<Button>(ViewIds.on).setOnClickListener {
            callback?.onLedChanged(address ?: return@setOnClickListener, ledType, LedCommand.ON)
        }
        layout.findViewById<Button>(ViewIds.off).setOnClickListener {
            callback?.onLedChanged(address ?: return@setOnClickListener, ledType, LedCommand.OFF)
        }
        layout.findViewById<Button>(ViewIds.pulse).setOnClickListener {
            callback?.onLedChanged(address ?: return@setOnClickListener, ledType, LedCommand.PULSE)
        }
    }

    fun bind(address: Int, ledType: LedColor, name: String, callback: NodeActionCallback?) {
        this.callback = callback
        this.address = address
        this.ledType = ledType

        // The icon follows the colour's drawable, so a view bound with UNKNOWN shows the
        // illuminance icon.
        layout.findViewById<AppCompatImageView>(ViewIds.periphery_icon)
            .setImageDrawable(context.getDrawable(ledType.drawableRes))
        // The name is written into the view with the sensor_name id in the LED layout.
        layout.findViewById<MaterialTextView>(ViewIds.sensor_name).text = name
    }
}
