/*
 * Shows a fixed list of Device objects as rows inflated from item_pixla_device, and hands the
 * tapped device to the callback. Each row shows the name, an optional description, optional
 * coordinates, an uppercase hex form of the id and an online or offline status. The list is taken
 * at construction and never changed here, so a new list needs a new adapter. Views are looked up
 * by id on each bind, and the holder carries only its root view.
 */
package org.jaltetor.demo.ui.login.pixla

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import java.util.Locale
import kotlin.LazyThreadSafetyMode.NONE
import kotlinx.android.extensions.LayoutContainer
import org.jaltetor.demo.R
import org.jaltetor.demo.ViewIds.iv_status
import org.jaltetor.demo.ViewIds.ll_location
import org.jaltetor.demo.ViewIds.tv_description
import org.jaltetor.demo.ViewIds.tv_location
import org.jaltetor.demo.ViewIds.tv_mac
import org.jaltetor.demo.ViewIds.tv_name
import org.jaltetor.demo.ViewIds.tv_status
import org.jaltetor.demo.rests.models.Device
import org.koin.core.KoinComponent
import org.koin.core.get
import timber.log.Timber

class DeviceAdapter(
  private val context: Context,
  private val devices: List<Device>,
  private val callback: (Device) -> Unit
) : RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder>(), KoinComponent {

  /**
   * Resolved from Koin on first use; NONE skips locking because RecyclerView creates view holders
   * on the main thread.
   */
  private val layoutInflater by lazy(NONE) { get<LayoutInflater>() }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
    // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
    // only so layout params are built for it.
    val view = layoutInflater.inflate(R.layout.item_pixla_device, parent, false)
    return DeviceViewHolder(view)
  }

  override fun getItemCount(): Int {
    return devices.size
  }

  override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
    val device = devices[holder.adapterPosition]
    holder.containerView.apply {
      findViewById<MaterialTextView>(tv_name).text = device.name
      // Every optional field sets visibility in both branches, because a recycled holder keeps
      // whatever state the previous device left on it.
      if (device.description.isNullOrEmpty()) {
        findViewById<MaterialTextView>(tv_description).visibility = GONE
      } else {
        findViewById<MaterialTextView>(tv_description).apply {
          visibility = VISIBLE
          text = device.description
        }
      }
      // A value of 0.0 in either coordinate hides the whole location row; otherwise both values
      // are filled into the pixla_location format string.
      if (device.latitude != 0.0 && device.longitude != 0.0) {
        findViewById<MaterialTextView>(tv_location).text =
          this@DeviceAdapter.context.getString(R.string.pixla_location, device.latitude, device.longitude)
        findViewById<LinearLayout>(ll_location).visibility = VISIBLE
      } else {
        findViewById<LinearLayout>(ll_location).visibility = GONE
      }
      try {
        // %16x left-pads the hex digits with spaces to width 16, and the replace strips them
        // again; id 255 gives "              ff", then "FF". A negative id prints as its 16-digit
        // two's complement, so -1 becomes FFFFFFFFFFFFFFFF.
        val mac =
          String.format("%16x", device.id.toLong()).toUpperCase(Locale.getDefault())
            .replace(" ", "")
        findViewById<MaterialTextView>(tv_mac).text = this@DeviceAdapter.context.getString(R.string.mac_address, mac)
      } catch (e: Exception) {
        Timber.e(e)
        findViewById<MaterialTextView>(tv_mac).text = this@DeviceAdapter.context.getString(R.string.error)
      }
      // Text and icon are both set in each branch, so a recycled row never mixes the status of two
      // devices.
      if (device.online) {
        findViewById<MaterialTextView>(tv_status).text = this@DeviceAdapter.context.getString(R.string.status_online)
        findViewById<AppCompatImageView>(iv_status).setImageDrawable(
          ContextCompat.getDrawable(
            this@DeviceAdapter.context,
            R.drawable.status_online
          )
        )
      } else {
        findViewById<MaterialTextView>(tv_status).text = this@DeviceAdapter.context.getString(R.string.status_offline)
        findViewById<AppCompatImageView>(iv_status).setImageDrawable(
          ContextCompat.getDrawable(
            this@DeviceAdapter.context,
            R.drawable.status_offline
          )
        )
      }
      // The listener is replaced on every bind, so it captures the device currently shown in this
      // row.
      setOnClickListener {
        callback(device)
      }
    }
  }

  /**
   * Holds just the row root as containerView for LayoutContainer; binding does all its view
   * lookups through it.
   */
  inner class DeviceViewHolder(
    override val containerView: View
  ) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
