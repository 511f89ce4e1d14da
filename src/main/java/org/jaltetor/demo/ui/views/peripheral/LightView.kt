/*
 * Shows one light with a seek bar and sends its level to the bound callback as onLightChanged with
 * address, light index and the bar's progress. The listener is attached once in init, and bind
 * supplies the address, index and callback it reads later. Dragging alone sends nothing.
 */
package org.jaltetor.demo.ui.views.peripheral

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import com.google.android.material.textview.MaterialTextView
import org.jaltetor.demo.R
import org.jaltetor.demo.ViewIds
import org.jaltetor.demo.ui.broker.NodeActionCallback

class LightView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : PeripheryView(context, attrs, defStyleAttr) {
    /**
     * Holds -1 until bind; the label shows this value plus one.
     */
    private var index: Int = -1

    init {
        layout = inflater.inflate(R.layout.periphery_light, this, true)
        layout.findViewById<AppCompatSeekBar>(ViewIds.seek_bar).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                // Intermediate positions during a drag are ignored on purpose.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) = Unit

                override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

                // The value is only sent once the user releases the bar
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // Returns without sending when the view has not been bound; a null seek bar is
                    // reported as level 0.
                    callback?.onLightChanged(
                        address ?: return,
                        index,
                        seekBar?.progress ?: 0
                    )
                }
            }
        )
    }

    fun bind(address: Int, index: Int, callback: NodeActionCallback?) {
        this.callback = callback
        this.address = address
        this.index = index
        // For index 2 the light string receives 3, giving a one-based label.
        layout.findViewById<MaterialTextView>(ViewIds.light_name).text = context.getString(R.string.light, index + 1)
    }
}
