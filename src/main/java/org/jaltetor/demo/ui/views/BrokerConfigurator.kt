/*
 * A form view for editing a Configuration. In init it inflates its layout, sets the seek bar range
 * and the min and max labels, then wires the checkbox and seek bar so the refresh-rate label stays
 * current. The configuration property stores nothing itself. Reading it builds a fresh
 * Configuration from the name field, checkbox and seek bar, and assigning it pushes the values
 * back into those widgets. Seek bar progress counts whole seconds above a 20 s floor, so every
 * conversion adds or subtracts MIN_REFRESH_MILLIS and scales by STEP_MILLIS.
 */
package org.jaltetor.demo.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSeekBar
import com.google.android.material.textview.MaterialTextView
import org.jaltetor.demo.R
import org.jaltetor.demo.ViewIds
import org.jaltetor.demo.data.models.Configuration
import org.koin.core.KoinComponent
import org.koin.core.get
import java.util.concurrent.TimeUnit

class BrokerConfigurator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), KoinComponent {

    private val inflater by lazy(LazyThreadSafetyMode.NONE) { get<LayoutInflater>() }
    /**
     * Both the progress and stop callbacks rewrite the label, so it also changes when the setter
     * moves the progress in code.
     */
    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            updateRefreshLabel(seekBar)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            // NOP
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            updateRefreshLabel(seekBar)
        }

    }

    var configuration: Configuration
        get() {
            return Configuration().apply {
                name = findViewById<AppCompatEditText>(ViewIds.et_name).text.toString()
                automatedRefresh = findViewById<AppCompatCheckBox>(ViewIds.cb_automated_refresh).isChecked
                // Progress 100 gives 20000 + 100 * 1000 = 120000 ms.
                refreshRate = MIN_REFRESH_MILLIS + findViewById<AppCompatSeekBar>(ViewIds.sb_refresh_rate).progress * STEP_MILLIS
            }
        }
        set(configuration) = configuration.run {
            findViewById<AppCompatEditText>(ViewIds.et_name).setText(name)
            findViewById<AppCompatCheckBox>(ViewIds.cb_automated_refresh).isChecked = automatedRefresh
            // This is the inverse of the getter, so 120000 ms gives progress 100. A rate outside
            // 20–900 s maps outside 0–880, and the seek bar clamps it.
            findViewById<AppCompatSeekBar>(ViewIds.sb_refresh_rate).progress = ((refreshRate - MIN_REFRESH_MILLIS) / STEP_MILLIS).toInt()

            // This must follow the progress change, because that change fires the listener and
            // writes a duration into the label. This call then replaces it with the manual text
            // when refresh is off.
            applyRefreshState(automatedRefresh)
        }

    /**
     * The seek bar's enabled state follows the checkbox itself, not the argument, while the
     * argument picks between the current duration and the manual text.
     */
    private fun applyRefreshState(automated: Boolean) {
        findViewById<AppCompatSeekBar>(ViewIds.sb_refresh_rate).isEnabled =
            findViewById<AppCompatCheckBox>(ViewIds.cb_automated_refresh).isChecked
        val refresh = if (automated) {
            formatDuration(MIN_REFRESH_MILLIS + findViewById<AppCompatSeekBar>(ViewIds.sb_refresh_rate).progress * STEP_MILLIS)
        } else {
            context.getString(R.string.manually)
        }
        val refreshText = context.getString(R.string.refresh_rate, refresh)
        findViewById<MaterialTextView>(ViewIds.tv_refresh_rate).text = refreshText
    }

    init {
        // Attaches the layout to this view, and every later findViewById here needs it inflated
        // first.
        inflater.inflate(R.layout.configurator_broker, this, true)

        initRefreshBounds()
        bindAutomatedCheckBox()
    }

    private fun bindAutomatedCheckBox() {
        findViewById<AppCompatCheckBox>(ViewIds.cb_automated_refresh).setOnClickListener {
            val automated = findViewById<AppCompatCheckBox>(ViewIds.cb_automated_refresh).isChecked
            applyRefreshState(automated)
        }
        // The label follows every drag of the seek bar.
        findViewById<AppCompatSeekBar>(ViewIds.sb_refresh_rate).setOnSeekBarChangeListener(seekBarListener)
    }

    private fun initRefreshBounds() {
        findViewById<MaterialTextView>(ViewIds.tv_min).text = formatDuration(MIN_REFRESH_MILLIS)
        findViewById<MaterialTextView>(ViewIds.tv_max).text = formatDuration(MAX_REFRESH_MILLIS)
        // (900000 - 20000) / 1000 = 880 one-second steps.
        findViewById<AppCompatSeekBar>(ViewIds.sb_refresh_rate).max = ((MAX_REFRESH_MILLIS - MIN_REFRESH_MILLIS) / STEP_MILLIS).toInt()
    }

    private fun updateRefreshLabel(seekBar: SeekBar) {
        val refresh = formatDuration(MIN_REFRESH_MILLIS + seekBar.progress * STEP_MILLIS)
        val refreshText = context.getString(R.string.refresh_rate, refresh)
        findViewById<MaterialTextView>(ViewIds.tv_refresh_rate).text = refreshText
    }

    /**
     * Shows minutes and seconds with the sub-second part dropped, so 125000 ms gives 125 s, shown
     * as 02:05.
     */
    private fun formatDuration(ms: Long): String {
        return String.format(
            "%02d:%02d", TimeUnit.MILLISECONDS.toSeconds(ms) / 60, TimeUnit.MILLISECONDS.toSeconds(ms) % 60
        )
    }

    companion object {
        private val STEP_MILLIS = TimeUnit.SECONDS.toMillis(1)
        private val MIN_REFRESH_MILLIS = TimeUnit.SECONDS.toMillis(20)
        private val MAX_REFRESH_MILLIS = TimeUnit.SECONDS.toMillis(900)
    }
}
