/*
 * Lists the devices loaded by PixlaDevicesViewModel and moves on to BrokerActivity once the view
 * model reports a connection. onViewCreated subscribes to loading, state and devices before
 * calling loadDevices, so the first posted values reach the observers. onResume then calls connect
 * each time the screen returns to the front. Loading drives the progress overlay, devices switches
 * between the list and the empty message, and state either starts the broker task or shows a
 * failure toast.
 */
package org.jaltetor.demo.ui.login.pixla

import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import org.jaltetor.demo.R
import org.jaltetor.demo.ViewIds.rl_progress
import org.jaltetor.demo.ViewIds.rv_devices
import org.jaltetor.demo.ViewIds.tv_empty
import org.jaltetor.demo.ext.classTag
import org.jaltetor.demo.ext.observe
import org.jaltetor.demo.ext.showToast
import org.jaltetor.demo.ext.showToastMessage
import org.jaltetor.demo.ext.startNewTask
import org.jaltetor.demo.rests.models.Device
import org.jaltetor.demo.ui.broker.BrokerActivity
import org.jaltetor.demo.ui.login.LoginBaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class PixlaDevicesFragment : LoginBaseFragment(R.layout.fragment_devices_pixla) {

  private val viewModel: PixlaDevicesViewModel by viewModel()

  private fun renderDevices(devices: List<Device>?) {
    // The view model posts null after a failed request, and this leaves the current views
    // unchanged; an empty list instead shows the empty message.
    if (devices == null) return
    if (devices.isEmpty()) {
      requireView().findViewById<MaterialTextView>(tv_empty).visibility = VISIBLE
      requireView().findViewById<RecyclerView>(rv_devices).visibility = GONE
    } else {
      requireView().findViewById<MaterialTextView>(tv_empty).visibility = GONE
      requireView().findViewById<RecyclerView>(rv_devices).apply {
        visibility = VISIBLE
        // A new adapter is set for each list received. Its click lambda only shows a toast: a
        // fixed message for online devices and the device_offline string otherwise.
        adapter = DeviceAdapter(
          requireActivity(),
          devices
        ) {
          if (it.online) {
            this@PixlaDevicesFragment.showToastMessage("Pixla connection is not available yet")
          } else {
            this@PixlaDevicesFragment.showToast(R.string.device_offline)
          }
        }
      }
    }
  }

  private fun setProgressVisible(visible: Boolean) {
    requireView().findViewById<FrameLayout>(rl_progress).visibility = if (visible) VISIBLE else GONE
  }

  /**
   * Each state emission hides the progress overlay first; CONNECTED then starts BrokerActivity
   * through startNewTask, and ERROR shows connection_failed.
   */
  private fun createStateObserver(): Observer<PixlaDevicesViewModel.ConnectionState> =
    Observer {
      requireView().findViewById<FrameLayout>(rl_progress).visibility = GONE
      when (it) {
        PixlaDevicesViewModel.ConnectionState.CONNECTED -> startNewTask(BrokerActivity::class.java)
        PixlaDevicesViewModel.ConnectionState.ERROR -> showToast(R.string.connection_failed)
        // state may hold null, and then nothing happens beyond hiding the overlay.
        null -> return@Observer
      }
    }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    Timber.tag(classTag).d("onViewCreated()")
    observe(viewModel.loading) { setProgressVisible(it) }
    // A fresh Observer is built per emission and invoked directly, so only the observer from
    // observe is registered with the LiveData.
    observe(viewModel.state) { createStateObserver().onChanged(it) }
    observe(viewModel.devices) { renderDevices(it) }
    viewModel.loadDevices()
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    setupToolbar(true, R.string.toolbar_pixla_login)
  }

  override fun onResume() {
    super.onResume()
    // Registers the connection callback on every resume; the result arrives later through the
    // state observer.
    viewModel.connect()
  }
}
