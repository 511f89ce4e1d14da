/*
 * Shows one binary output with on and off buttons that report to the bound NodeActionCallback as
 * onBinoutToggled with true or false. The listeners are set once in init and read address, index
 * and callback only when pressed, so bind must run first.
 */
package org.jaltetor.demo.ui.views.peripheral

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import com.google.android.material.textview.MaterialTextView
import org.jaltetor.demo.R
import org.jaltetor.demo.ViewIds
import org.jaltetor.demo.ui.broker.NodeActionCallback

class BinoutView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : PeripheryView(context, attrs, defStyleAttr) {
    private var index: Int = -1

    init {
        layout = inflater.inflate(R.layout.periphery_binout, this, true)
        layout.findViewById<Button>(ViewIds.on).setOnClickListener {
            // Until bind sets an address, a press finds it null and returns without calling the
            // callback.
            callback?.onBinoutToggled(address ?: return@setOnClickListener, index, true)
        }
        layout.findViewById<Button>(ViewIds.off).setOnClickListener {
            callback?.onBinoutToggled(address ?: return@setOnClickListener, index, false)
        }
    }

    fun bind(address: Int, index: Int, callback: NodeActionCallback?) {
        this.callback = callback
        this.address = address
        this.index = index
        // The label is one-based, so index 0 is shown as output 1.
        layout.findViewById<MaterialTextView>(ViewIds.binout_name).text = context.getString(R.string.binary_output, index + 1)
    }
}
