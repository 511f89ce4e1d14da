/*
 * Drives the node list screen. Menu items and node row actions start broker work on the view
 * model, usually after opening a ProgressDialog. The view model's results come back through
 * handler objects and the companion's observeXOf forwarders to private observe methods. Those
 * methods update NodesAdapter and dismiss the progress dialog only when its title matches the
 * finished action, so unrelated results leave it open. Shared state is activeDialog, nfcDialog as
 * the NFC dispatch flag, the refresh timer and the enumeration start time. onCreate registers
 * observers and callbacks before the first request, and onPause stops the timer and NFC dispatch.
 */
package org.jaltetor.demo.ui.broker

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.NfcV
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import java.util.Timer
import kotlinx.coroutines.launch
import org.jaltetor.demo.R
import org.jaltetor.demo.base.BaseActivity
import org.jaltetor.demo.data.models.Configuration
import org.jaltetor.demo.data.models.EnumNode
import org.jaltetor.demo.data.models.IqrfNode
import org.jaltetor.demo.data.models.Node
import org.jaltetor.demo.data.models.NodeStatus
import org.jaltetor.demo.data.models.Sensor
import org.jaltetor.demo.data.models.SmartCode
import org.jaltetor.demo.ext.classTag
import org.jaltetor.demo.ext.observe
import org.jaltetor.demo.ext.showToast
import org.jaltetor.demo.ext.showToastMessage
import org.jaltetor.demo.ext.startActivityForResult
import org.jaltetor.demo.support.AnalyticsLogger
import org.jaltetor.demo.support.DialogHelper
import org.jaltetor.demo.support.PermissionGroup
import org.jaltetor.demo.ui.network.NetworkActivity
import org.jaltetor.demo.ui.views.dialog.ProductDetailDialog
import org.jaltetor.demo.ui.views.dialog.ProgressDialog
import org.jaltetor.demo.ui.views.dialog.RenameDialog
import org.jaltetor.demo.ui.views.peripheral.LedColor
import org.jaltetor.demo.ui.views.peripheral.LedCommand
import timber.log.Timber

/**
 * The main screen after login: the list of nodes and the broker actions (bond, smart connect by QR
 * code or NFC tag, network enumeration, sensor refresh).
 */
class BrokerActivity : BaseActivity(R.layout.activity_broker) {

    companion object {
        /**
         * Set by the login screen, so the network is enumerated once right after logging in.
         */
        private const val EXTRA_LOGGED_IN = "logged_in"

        /**
         * ScanLauncher starts the scanner under this code.
         */
        internal const val REQUEST_SCAN = 21845
        /**
         * NetworkActivity is started under this code, and a RESULT_OK reply reloads the stored
         * nodes.
         */
        private const val REQUEST_NETWORK = 4369

        /**
         * Each observeXOf forwards to the private method of the same name, so the handler classes
         * in this package can reach those methods while they stay private.
         */
        fun observeCanRefreshOf(activity: BrokerActivity, canRefresh: Boolean) = activity.observeCanRefresh(canRefresh)

        fun observeBrokerConfigurationOf(activity: BrokerActivity, configuration: Configuration) =
            activity.observeBrokerConfiguration(configuration)

        fun observeNodeEnumeratedOf(activity: BrokerActivity, node: EnumNode?) = activity.observeNodeEnumerated(node)

        fun observeBondedDevicesOf(activity: BrokerActivity, ids: IntArray?) = activity.observeBondedDevices(ids)

        fun observeEnumerationProgressOf(activity: BrokerActivity, progress: Pair<Int, Int>) =
            activity.observeEnumerationProgress(progress)

        fun observeNodeRemovedOf(activity: BrokerActivity, address: Int?) = activity.observeNodeRemoved(address)

        fun observeNodeAddedOf(activity: BrokerActivity, node: Node?) = activity.observeNodeAdded(node)

        fun observeListOfNodesOf(activity: BrokerActivity, nodes: List<Node>) = activity.observeListOfNodes(nodes)

        fun observeStatusChangedOf(activity: BrokerActivity, status: Pair<Int, NodeStatus>) =
            activity.observeStatusChanged(status)

        fun observeDisconnectedOf(activity: BrokerActivity) = activity.observeDisconnected()

        fun observeSensorsRefreshedOf(activity: BrokerActivity) = activity.observeSensorsRefreshed()

        fun observeNetworkEnumeratedOf(activity: BrokerActivity) = activity.observeNetworkEnumerated()

        fun observeHashAndSmartCodeOf(activity: BrokerActivity, hashAndCode: Pair<String, SmartCode>?) =
            activity.observeHashAndSmartCode(hashAndCode)

        fun observeErrorOf(activity: BrokerActivity, message: String) = activity.observeError(message)
    }

    /**
     * Carries the activity to the view model observers (CanRefreshHandler … ErrorMessageHandler).
     */
    class ObserverHost(val activity: BrokerActivity)

    /**
     * Receives the actions of the node rows and of the node detail dialog.
     */
    class NodesRecyclerListener(val activity: BrokerActivity) : NodeActionCallback {
        /**
         * The node_enumeration title lets observeNodeEnumerated dismiss this dialog without
         * closing a network enumeration dialog.
         */
        override fun onNodeReenumerate(node: IqrfNode) {
            activity.analyticsLogger.logBrokerNodeEnumeration()
            activity.activeDialog = ProgressDialog(activity, R.string.node_enumeration)
            activity.viewModel.enumerateNode(node)
        }

        /**
         * The node address travels with NodeItemUpdater, not with the dialog.
         */
        override fun onNodeRename(nodeAddr: Int, name: String) {
            RenameDialog(activity, name, NodeItemUpdater(activity, nodeAddr))
        }

        /**
         * launch runs in the activity's own coroutine scope, because BrokerActivity is the
         * CoroutineScope it is called on.
         */
        override fun onNodeUnbondFromCoordinator(address: Int) {
            activity.launch { UnbondFromCoordinatorCoroutine(this@NodesRecyclerListener, address).run() }
        }

        override fun onNodeUnbond(address: Int) {
            // Runs in the same activity scope, and UnbondCoroutine gets both the listener and the
            // address.
            activity.launch { UnbondCoroutine(this@NodesRecyclerListener, address).run() }
        }

        // LightView reports a light's power (0-100) here.
        override fun onLightChanged(node: Int, light: Int, power: Int) {
            activity.viewModel.lightAction(node, light, power)
        }

        // BinoutView reports a binary output switched on or off here.
        override fun onBinoutToggled(node: Int, binout: Int, on: Boolean) {
            activity.viewModel.binoutAction(node, binout, on)
        }

        /**
         * The color and the command go to ledAction unchanged.
         */
        override fun onLedChanged(node: Int, color: LedColor, action: LedCommand) {
            activity.viewModel.ledAction(node, color, action)
        }
    }

    /**
     * LazyThreadSafetyMode.NONE skips locking, so the view model must first be read on one thread,
     * which onCreate does on the main thread.
     */
    val viewModel by lazy(LazyThreadSafetyMode.NONE, BrokerViewModelProvider(this, null, null))

    /**
     * Exposes the base activity's settings object under this name so that NodesRecyclerListener
     * can log through it.
     */
    val analyticsLogger: AnalyticsLogger
        get() = settings

    /**
     * The progress dialog of the running broker action; each result dismisses it.
     */
    var activeDialog: ProgressDialog? = null

    /**
     * Set while a tag read started here is running, so dispatch is only turned off after it was
     * turned on.
     */
    private var nfcDialog: ProgressDialog? = null
    /**
     * NfcAdapter.getDefaultAdapter gives null on a device without NFC, and startNfcReading checks
     * for that first.
     */
    private val nfcAdapter: NfcAdapter? by lazy { NfcAdapter.getDefaultAdapter(this) }
    private val nfcPendingIntent by lazy {
        // SINGLE_TOP hands the tag to this instance through onNewIntent. The system adds the tag
        // to the intent, so from Android 12 on it must be mutable.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
        PendingIntent.getActivity(this, 0, Intent(this, javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), flags)
    }

    /**
     * Runs RefreshTimerTask while automated refresh is on and the screen is in the foreground.
     */
    private var refreshTimer: Timer? = null

    /**
     * Start of the running network enumeration, 0 when none runs.
     */
    private var enumerationStart = 0L

    /**
     * Casts the adapter that onCreate sets, so reading this before onCreate, or with another
     * adapter in place, throws.
     */
    private val nodesAdapter: NodesAdapter
        get() = findViewById<RecyclerView>(R.id.rv_nodes).adapter as NodesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(getString(R.string.app_name), false)

        findViewById<RecyclerView>(R.id.rv_nodes).apply {
            layoutManager = LinearLayoutManager(this@BrokerActivity)
            adapter = NodesAdapter(this@BrokerActivity, NodesRecyclerListener(this@BrokerActivity))
        }

        // Observers get the last value again after a configuration change, in this order, so the
        // node list comes after the single node events and replaces what they added.
        val host = ObserverHost(this)
        observe(viewModel.node, NodeAddedHandler(host))
        observe(viewModel.enumNode, NodeEnumeratedHandler(host))
        observe(viewModel.nodeRemoved, NodeRemovedHandler(host))
        observe(viewModel.status, StatusChangedHandler(host))
        observe(viewModel.sensors, SensorsUpdateHandler(host))
        observe(viewModel.nodeList, NodeListHandler(host))
        observe(viewModel.message, ErrorMessageHandler(host))
        observe(viewModel.canRefresh, CanRefreshHandler(host))
        observe(viewModel.configuration, ConfigurationHandler(host))
        observe(viewModel.bondedIds, BondedDevicesHandler(host))
        observe(viewModel.enumerationProgress, EnumerationProgressHandler(host))
        observe(viewModel.disconnected, DisconnectedHandler(host))
        observe(viewModel.sensorsRefreshed, SensorsRefreshedHandler(host))
        observe(viewModel.networkEnumerated, NetworkEnumeratedHandler(host))
        observe(viewModel.smartCode, HashAndSmartCodeHandler(host))

        // The callback is set before the first request, so no early answer is missed.
        viewModel.registerCallbacks()
        // The messenger starts with verbose off, so the stored setting is applied here.
        viewModel.updateVerbose()
        // savedInstanceState is null only on a fresh start, so a recreated screen reloads the
        // stored nodes instead of enumerating again.
        if (savedInstanceState == null && intent.getBooleanExtra(EXTRA_LOGGED_IN, false)) {
            startNetworkEnumeration()
        } else {
            viewModel.refreshListOfNodes()
        }
    }

    override fun onResume() {
        super.onResume()
        // Other screens set their own callback, so it is taken back on every resume.
        viewModel.registerCallbacks()
        viewModel.loadConfiguration()
    }

    /**
     * The refresh timer stops, and a tag read still waiting is abandoned, because foreground
     * dispatch may only run while resumed.
     */
    override fun onPause() {
        // The timer is started again only by observeBrokerConfiguration.
        refreshTimer?.cancel()
        refreshTimer = null
        // disableNfcForeground runs after the dismiss, and it does nothing if nfcDialog was
        // already cleared.
        nfcDialog?.dismiss()
        disableNfcForeground()
        super.onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Timber.tag(classTag).d("onCreateOptionsMenu()")
        menuInflater.inflate(R.menu.menu_broker, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Timber.tag(classTag).d("onOptionsItemSelected()")
        return when (item.itemId) {
            R.id.action_bond -> {
                // The bond_node title lets observeNodeAdded dismiss this dialog once the bond
                // result arrives.
                settings.logBrokerBond()
                activeDialog = ProgressDialog(this, R.string.bond_node)
                viewModel.bondNode()
                true
            }
            R.id.action_qr_code -> {
                runAction(PermissionGroup.CAMERA, ScanLauncher(this))
                true
            }
            R.id.action_nfc -> {
                startNfcReading()
                true
            }
            R.id.action_enumerate -> {
                // Enumeration starts only from the confirmation dialog's positive action.
                DialogHelper.showDialogRes(this, R.string.enumerate_network, R.string.enumerate_network_confirmation) {
                    startNetworkEnumeration()
                }
                true
            }
            R.id.action_bonded_devices -> {
                // observeBondedDevices closes this dialog on any answer, and observeError closes
                // it on failure, whatever its title.
                activeDialog = ProgressDialog(this, R.string.bonded_devices)
                viewModel.bondedDevices()
                true
            }
            R.id.action_refresh -> {
                // A manual refresh shows a toast when no node has sensors, and otherwise shows a
                // refresh_sensors progress dialog.
                refreshSensors(true)
                true
            }
            R.id.action_network -> {
                startActivityForResult(NetworkActivity::class.java, REQUEST_NETWORK)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.tag(classTag).d("onActivityResult()")
        when (requestCode) {
            REQUEST_SCAN -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Both extras must be present, and if either is missing the invalid QR code
                    // toast is shown.
                    val raw = data?.getStringExtra("RAW")
                    val smartCode = data?.extras?.getSerializable("SMART_CODE") as SmartCode?
                    if (raw != null && smartCode != null) {
                        settings.logBrokerBondQr()
                        // SmartConnectHandler gets the raw text and the code as a pair, the same
                        // shape the NFC path uses with the tag hash first.
                        ProductDetailDialog(this, R.string.smart_connect, smartCode, raw, SmartConnectHandler(this, Pair(raw, smartCode)))
                    } else {
                        showToast(R.string.invalid_qr_code)
                    }
                }
            }
            // The network screen answers RESULT_OK after the bonds were cleared and the stored
            // nodes deleted.
            REQUEST_NETWORK -> {
                if (resultCode == Activity.RESULT_OK) {
                    viewModel.refreshListOfNodes()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Timber.tag(classTag).d("onNewIntent()")
        when (intent.action) {
            // Only tag intents are handled, and other actions that arrive here are ignored.
            NfcAdapter.ACTION_TECH_DISCOVERED, NfcAdapter.ACTION_TAG_DISCOVERED -> {
                // The waiting dialog closes as soon as a tag arrives, but dispatch stays on until
                // observeHashAndSmartCode, or the missing-tag branch, turns it off.
                nfcDialog?.dismiss()
                val tag: Tag? = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG)
                if (tag != null) {
                    viewModel.tagToHashAndHwpid(tag)
                } else {
                    disableNfcForeground()
                    showToast(R.string.nfc_reading_tag_error)
                }
            }
        }
    }

    /**
     * nfcDialog doubles as the flag that dispatch is on. Clearing it before the call makes a
     * second call do nothing, and disableForegroundDispatch is never called unless startNfcReading
     * enabled it.
     */
    fun disableNfcForeground() {
        if (nfcDialog != null) {
            nfcDialog = null
            nfcAdapter?.disableForegroundDispatch(this)
        }
    }

    private fun startNfcReading() {
        when {
            // There are three cases: no NFC hardware, NFC switched off (which offers the system
            // settings), or start reading.
            nfcAdapter == null -> showToast(R.string.nfc_not_available)
            nfcAdapter?.isEnabled != true ->
                DialogHelper.showDialogRes(this, R.string.nfc_reader, R.string.nfc_reader_settings, NfcSettingsLauncher(this))
            else -> {
                // Cancelling the dialog turns dispatch off again.
                disableNfcForeground()
                nfcDialog = ProgressDialog(this, R.string.nfc_reader, getString(R.string.nfc_reading_tag), NfcReadingCanceller(this))
                // Smart codes are read from NfcV (ISO 15693) tags only.
                nfcAdapter?.enableForegroundDispatch(
                    this,
                    nfcPendingIntent,
                    arrayOf(IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)),
                    arrayOf(arrayOf(NfcV::class.java.name))
                )
            }
        }
    }

    /**
     * Stored nodes are replaced by the nodes the enumeration finds.
     */
    private fun startNetworkEnumeration() {
        // Example: started at 10 000 ms and finished at 73 500 ms, observeNetworkEnumerated logs
        // 63 seconds, because the integer division drops the remainder.
        enumerationStart = System.currentTimeMillis()
        activeDialog = ProgressDialog(this, R.string.enumerate_network)
        // The list is emptied first, so the empty view shows until the enumerated nodes arrive
        // through observeNodeAdded.
        nodesAdapter.clear()
        updateEmptyView()
        viewModel.enumerateNetwork()
    }

    /**
     * Reads every sensor of every node at once. Nodes without sensors are left out, and with none
     * left nothing is sent, because an empty batch never reports its end.
     */
    private fun refreshSensors(manual: Boolean) {
        // Keeps only pairs whose second list is non-empty. Example: [(1, [0, 2]), (3, [])] leaves
        // [(1, [0, 2])].
        val pairs = nodesAdapter.getSensorIndexes().filter { it.second.isNotEmpty() }
        if (pairs.isEmpty()) {
            if (manual) showToast(R.string.no_sensors)
            return
        }
        // Refreshes from the timer or from canRefresh stay silent, with no analytics entry and no
        // dialog.
        if (manual) {
            settings.logBrokerRefresh(true)
            activeDialog = ProgressDialog(this, R.string.refresh_sensors)
        }
        viewModel.refreshNodesSensors(pairs)
    }

    private fun updateEmptyView() {
        // Called after every change to the list, so the empty text always matches the adapter.
        findViewById<View>(R.id.tv_nodes_empty).visibility = if (nodesAdapter.itemCount == 0) View.VISIBLE else View.GONE
    }

    /**
     * Public unlike the other observers; both parts of the pair go to updateSensors unchanged,
     * with pair.first picking the node row.
     */
    fun observeSensorRefreshed(pair: Pair<Int, List<Sensor>>) {
        nodesAdapter.updateSensors(pair.first, pair.second)
    }

    private fun observeCanRefresh(canRefresh: Boolean) {
        // A true value starts a silent refresh, and false does nothing.
        if (canRefresh) {
            refreshSensors(false)
        }
    }

    private fun observeBrokerConfiguration(configuration: Configuration) {
        setupToolbar(configuration.name, false)
        // The old timer is cancelled first, so two timers never run at once, and with automated
        // refresh off none is left.
        refreshTimer?.cancel()
        refreshTimer = null
        if (configuration.automatedRefresh) {
            refreshTimer = Timer().apply {
                // refreshRate is both the first delay and the period, in milliseconds. Example:
                // 5000 runs the task 5 s after setup and every 5 s after that. java.util.Timer
                // runs the task on its own background thread.
                schedule(RefreshTimerTask(this@BrokerActivity), configuration.refreshRate, configuration.refreshRate)
            }
        }
    }

    /**
     * An enumerated node shows its peripheries, and its sensors are read for their values.
     */
    private fun observeNodeEnumerated(node: EnumNode?) {
        // Only a single-node enumeration dialog is closed here, and a network enumeration dialog
        // stays open.
        if (activeDialog?.titleRes == R.string.node_enumeration) {
            activeDialog?.dismiss()
        }
        node?.let {
            nodesAdapter.updateEnum(it)
            val indexes = nodesAdapter.getSensorIndexesByAddress(it.address)
            // A node without sensors sends no request.
            if (indexes.isNotEmpty()) {
                viewModel.refreshNodeSensors(it.address, indexes)
            }
        }
    }

    private fun observeBondedDevices(ids: IntArray?) {
        activeDialog?.dismiss()
        // Example: [1, 2, 5] is shown as "1, 2, 5" through bonded_devices_result.
        when {
            ids == null -> showToast(R.string.bonded_devices_failed)
            ids.isEmpty() -> showToast(R.string.bonded_devices_empty)
            else -> showToastMessage(getString(R.string.bonded_devices_result, ids.joinToString(", ")))
        }
    }

    private fun observeEnumerationProgress(progress: Pair<Int, Int>) {
        // Sets the message of whichever dialog is active, with both numbers of the pair in order.
        activeDialog?.setMessage(getString(R.string.enumeration_progress, progress.first, progress.second))
    }

    private fun observeNodeRemoved(address: Int?) {
        // Null means the unbond failed, and the list is left unchanged.
        if (address == null) {
            showToast(R.string.unbond_failed)
        } else {
            nodesAdapter.removeByAddress(address)
            updateEmptyView()
            showToastMessage(getString(R.string.node_unbonded, address))
        }
    }

    /**
     * A bonded or smart connected node arrives here, and so does each node a network enumeration
     * finds. Null means the bond failed.
     */
    private fun observeNodeAdded(node: Node?) {
        // Enumeration also delivers nodes here, so its dialog stays open until
        // observeNetworkEnumerated.
        if (activeDialog?.titleRes == R.string.bond_node || activeDialog?.titleRes == R.string.smart_connect) {
            activeDialog?.dismiss()
        }
        if (node != null) {
            nodesAdapter.addNode(node)
            updateEmptyView()
        } else {
            showToast(R.string.bond_node_failed)
        }
    }

    private fun observeListOfNodes(nodes: List<Node>) {
        nodesAdapter.setNodes(nodes)
        updateEmptyView()
    }

    private fun observeStatusChanged(status: Pair<Int, NodeStatus>) {
        // status.first picks the node row, and status.second is passed to it unchanged.
        nodesAdapter.updateStatus(status.first, status.second)
    }

    /**
     * The gateway daemon connection was lost.
     */
    private fun observeDisconnected() {
        // Any progress dialog closes first, whatever its title.
        activeDialog?.dismiss()
        // LENGTH_INDEFINITE keeps the snackbar until the reconnect action is tapped.
        Snackbar.make(
            findViewById(android.R.id.content),
            getString(R.string.daemon_disconnected),
            Snackbar.LENGTH_INDEFINITE
        ).setAction(getString(R.string.reconnect)) {
            // Tapping the action hides the snackbar and calls reconnect once.
            viewModel.reconnect()
        }.show()
    }

    /**
     * Every node of a sensor refresh has answered.
     */
    private fun observeSensorsRefreshed() {
        // Automatic refreshes open no dialog, so their end closes nothing.
        if (activeDialog?.titleRes == R.string.refresh_sensors) {
            activeDialog?.dismiss()
        }
    }

    private fun observeNetworkEnumerated() {
        if (activeDialog?.titleRes == R.string.enumerate_network) {
            activeDialog?.dismiss()
        }
        // Only an enumeration started here is logged, not a result given again to a new screen.
        if (enumerationStart > 0) {
            // Resetting to 0 makes a repeated delivery skip both the logging and the empty-network
            // toast.
            settings.logBrokerEnumeration(((System.currentTimeMillis() - enumerationStart) / 1000).toInt())
            enumerationStart = 0
            if (nodesAdapter.itemCount == 0) {
                showToast(R.string.network_enumeration_empty)
            }
        }
    }

    private fun observeHashAndSmartCode(hashAndCode: Pair<String, SmartCode>?) {
        // Dispatch stops once a result arrives; the next read turns it on again.
        disableNfcForeground()
        if (hashAndCode != null) {
            settings.logBrokerBondNfc()
            // The tag hash takes the place of the raw scan text that the QR path passes.
            ProductDetailDialog(this, R.string.smart_connect, hashAndCode.second, hashAndCode.first, SmartConnectHandler(this, hashAndCode))
        } else {
            showToast(R.string.nfc_reading_tag_error)
        }
    }

    private fun observeError(message: String) {
        // Any error closes the active dialog whatever its title, unlike the observers that check
        // the title.
        activeDialog?.dismiss()
        showToastMessage(message)
    }
}
