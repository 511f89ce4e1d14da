/*
 * Screen for network maintenance: listing bonded devices, running discovery, clearing bonds
 * locally or from the coordinator, and logging out, with the work started through
 * NetworkActivityVM. A button click creates a ProgressDialog and starts the call. The result comes
 * back through an observed LiveData, whose handler shows a toast, logs a count through settings
 * and dismisses that dialog. Broker configuration is copied from the view model into
 * BrokerConfigurator in onResume and back in onPause. The companion gives the private view model
 * and settings to code that holds only the activity, as the nested listener wrappers do.
 */
package org.jaltetor.demo.ui.network

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.launch
import org.jaltetor.demo.R
import org.jaltetor.demo.ViewIds
import org.jaltetor.demo.base.BaseActivity
import org.jaltetor.demo.ext.classTag
import org.jaltetor.demo.ext.observe
import org.jaltetor.demo.ext.showToast
import org.jaltetor.demo.ext.showToastMessage
import org.jaltetor.demo.ext.startActivity
import org.jaltetor.demo.ext.startNewTask
import org.jaltetor.demo.support.DialogHelper
import org.jaltetor.demo.ui.log.LogActivity
import org.jaltetor.demo.ui.login.LoginActivity
import org.jaltetor.demo.ui.views.BrokerConfigurator
import org.jaltetor.demo.ui.views.dialog.ProgressDialog
import timber.log.Timber

class NetworkActivity : BaseActivity(R.layout.activity_network) {

    /**
     * Each getter calls findViewById on every access, so none of them may be read before the
     * layout is set.
     */
    private val contentBondedDevices: MaterialButton
        get() = findViewById(ViewIds.b_bonded_devices)
    private val contentNetworkDiscovery: MaterialButton
        get() = findViewById(ViewIds.b_network_discovery)
    private val contentClearAllBonds: MaterialButton
        get() = findViewById(ViewIds.b_clear_all_bonds)
    private val contentClearAllBondsFromCoordinator: MaterialButton
        get() = findViewById(ViewIds.b_clear_all_bonds_from_coordinator)
    private val contentLogout: MaterialButton
        get() = findViewById(ViewIds.b_logout)
    private val contentBrokerConfigurator: BrokerConfigurator
        get() = findViewById(ViewIds.bc_configuration)

    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        NetworkViewModelFactory(this).create()
    }

    /**
     * Holds the dialog of the most recent operation. It is null until the first operation starts,
     * which is why every dismiss uses a safe call.
     */
    internal var progressDialog: ProgressDialog? = null

    override fun onBackPressed() {
        Timber.tag(classTag).d("onBackPressed()")
        // The caller receives RESULT_OK once bonds were cleared here, and RESULT_CANCELED
        // otherwise.
        setResult(if (viewModel.bondsCleared) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        // finish is called directly instead of the default back handling, so the caller gets the
        // result set above.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val title = getString(R.string.network)
        setupToolbar(title)

        // Keeps the soft keyboard closed when the screen opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        observe(viewModel.errors) {
            showMessage(it)
        }
        observe(viewModel.disconnected) {
            showDaemonDisconnectedSnackbar()
        }
        observe(viewModel.bondedDeviceIds) {
            onBondedDevicesResult(it)
        }
        observe(viewModel.clearBondsResult) {
            // The outcome of clearing bonds: true for success, false for failure.
            onClearBondsFinished(it)
        }
        observe(viewModel.discoveryCount) {
            showDiscoveryResult(it)
        }
        observe(viewModel.resetEvents) {
            logout()
        }

        // Each click replaces progressDialog, so the matching result handler dismisses the newest
        // dialog.
        contentBondedDevices.setOnClickListener {
            progressDialog = ProgressDialog(this, R.string.bonded_devices)
            viewModel.bondedDevices()
        }

        contentNetworkDiscovery.setOnClickListener {
            progressDialog = ProgressDialog(this, R.string.network_discovery)
            viewModel.networkDiscovery()
        }

        contentClearAllBonds.setOnClickListener {
            launch {
                ClearBondsConfirmation(ClearBondsClickListener(this@NetworkActivity)).show()
            }
        }

        contentClearAllBondsFromCoordinator.setOnClickListener {
            launch {
                DialogHelper.showDialogRes(
                    this@NetworkActivity,
                    R.string.clear_all_bonds,
                    R.string.clear_all_bonds_from_coordinator_confirmation
                ) {
                    // This runs only after the user confirms. The analytics event, the progress
                    // dialog and the clearing call happen in that order, and the dialog is
                    // dismissed when a result or error arrives.
                    settings.logNetworkClearBondsCoordinator()
                    progressDialog = ProgressDialog(this@NetworkActivity, R.string.clear_all_bonds)
                    viewModel.clearAllBondsFromCoordinator()
                }
            }
        }

        contentLogout.setOnClickListener {
            launch {
                LogoutConfirmation(LogoutClickListener(this@NetworkActivity)).show()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Timber.tag(classTag).d("onCreateOptionsMenu()")
        menuInflater.inflate(R.menu.menu_activity_network, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Timber.tag(classTag).d("onOptionsItemSelected()")
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.action_log -> {
                startActivity(LogActivity::class.java)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        // Saves the configurator's current values into the view model so that the next onResume
        // can restore them.
        viewModel.configuration = contentBrokerConfigurator.configuration
    }

    override fun onResume() {
        super.onResume()
        // The callback is registered on every resume, before the stored configuration is pushed
        // back into the configurator.
        viewModel.registerCallback()
        contentBrokerConfigurator.configuration = viewModel.configuration
    }

    private fun formatBondedIds(ids: IntArray): String {
        val str = StringBuilder()
        ids.forEach {
            str.append(it.toString())
            str.append(", ")
        }
        // Drops the last comma of the joined list
        val lastComma = str.lastIndexOf(',')
        if (lastComma >= 0) {
            str.deleteCharAt(lastComma)
        }
        return str.toString()
    }

    private fun onClearBondsFinished(result: Boolean) {
        if (result) {
            showToast(R.string.clear_all_bonds_result)
        } else {
            showToast(R.string.clear_all_bonds_failed)
        }
        progressDialog?.dismiss()
    }

    private fun onBondedDevicesResult(ids: IntArray?) {
        // Null marks a failed request and is not logged. An empty array still logs a count of 0
        // before the empty-list toast.
        if (ids == null) {
            showToast(R.string.bonded_devices_failed)
        } else if (ids.isEmpty()) {
            settings.logNetworkBondedDevices(ids.size)
            showToast(R.string.bonded_devices_empty)
        } else {
            settings.logNetworkBondedDevices(ids.size)
            // For [3, 7] the result string is filled with "3, 7 ".
            val formatted = getString(R.string.bonded_devices_result, formatBondedIds(ids))
            showToastMessage(formatted)
        }
        progressDialog?.dismiss()
    }

    private fun showMessage(text: String) {
        progressDialog?.dismiss()
        showToastMessage(text)
    }

    private fun logout() {
        settings.logNetworkLogout()
        startNewTask(LoginActivity::class.java)
    }

    private fun showDiscoveryResult(deviceCount: Int?) {
        // Null is a failure and is not logged. 0 is logged as a count before the empty-result
        // toast. Any other count, for example 5, fills the result string.
        if (deviceCount == null) {
            showToast(R.string.network_discovery_failed)
        } else if (deviceCount == 0) {
            settings.logNetworkDiscovery(deviceCount)
            showToast(R.string.network_discovery_empty)
        } else {
            settings.logNetworkDiscovery(deviceCount)
            val message = getString(R.string.network_discovery_result, deviceCount)
            showToastMessage(message)
        }
        progressDialog?.dismiss()
    }

    private fun showDaemonDisconnectedSnackbar() {
        // LENGTH_INDEFINITE keeps the bar up until it is dismissed or its reconnect action is
        // tapped. Each disconnect event shows a new bar.
        val snackbar = Snackbar.make(
            findViewById(android.R.id.content),
            getString(R.string.daemon_disconnected),
            Snackbar.LENGTH_INDEFINITE
        ).setAction(getString(R.string.reconnect)) {
            viewModel.reconnect()
        }
        snackbar.show()
    }

    /**
     * The clear-all-bonds click, handed to ClearBondsConfirmation with the activity its dialog
     * opens on.
     */
    class ClearBondsClickListener(val activity: NetworkActivity)

    /**
     * The logout click, handed to LogoutConfirmation with the activity its dialog opens on.
     */
    class LogoutClickListener(val activity: NetworkActivity)

    /**
     * Gives outside code that holds only the activity access to its private view model and its
     * settings logger.
     */
    companion object {
        fun getViewModelOf(activity: NetworkActivity) = activity.viewModel

        fun getAnalyticsLoggerOf(activity: NetworkActivity) = activity.settings
    }
}
