/*
 * Exposes a broker screen's state as read-only LiveData, each backed by a private or internal
 * mutable source, and turns UI requests into coroutine calls on enumerator, database, dataStore
 * and smartCodeDecoder. Results come back through ServicesCallback, which registerCallbacks
 * installs on enumerator. The listener posts simple events straight to LiveData and pushes
 * discovered and enumerated nodes into two lazily started actors, which handle each stream one
 * item at a time. registerCallbacks must run before the enumerator's events can reach any
 * observer.
 */
package org.jaltetor.demo.ui.broker

import android.nfc.Tag
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import org.jaltetor.demo.base.BaseViewModel
import org.jaltetor.demo.connection.ConnectionListener
import org.jaltetor.demo.connection.ConnectionMode
import org.jaltetor.demo.data.models.Configuration
import org.jaltetor.demo.data.models.EnumNode
import org.jaltetor.demo.data.models.IqrfNode
import org.jaltetor.demo.data.models.Node
import org.jaltetor.demo.data.models.NodeStatus
import org.jaltetor.demo.data.models.Sensor
import org.jaltetor.demo.data.models.SmartCode
import org.jaltetor.demo.ui.views.peripheral.LedColor
import org.jaltetor.demo.ui.views.peripheral.LedCommand

class BrokerActivityVM : BaseViewModel() {

    internal companion object {
        /**
         * Minimum gap between broker refreshes is 10 s, which is 10 000 ms. It is compared against
         * dataStore.lastBrokerRefresh.
         */
        private val timeoutMillis = TimeUnit.SECONDS.toMillis(10)
        /**
         * Converting milliseconds to milliseconds leaves the values unchanged: 500 and 250.
         */
        internal val refreshDelay = TimeUnit.MILLISECONDS.toMillis(500)
        internal val pollDelay = TimeUnit.MILLISECONDS.toMillis(250)
    }

    private val messageSource = MutableLiveData<String>()
    val message: LiveData<String> = messageSource

    /**
     * This source and the other internal ones are left writable from outside the class, unlike the
     * private sources that only this class posts to.
     */
    internal val nodeSource = MutableLiveData<Node>()
    val node: LiveData<Node> = nodeSource

    internal val nodeRemovedSource = MutableLiveData<Int>()
    val nodeRemoved: LiveData<Int> = nodeRemovedSource

    private val disconnectedSource = MutableLiveData<Unit>()
    val disconnected: LiveData<Unit> = disconnectedSource

    private val canRefreshSource = MutableLiveData<Boolean>()
    val canRefresh: LiveData<Boolean> = canRefreshSource

    private val sensorsRefreshedSource = MutableLiveData<Unit>()
    val sensorsRefreshed: LiveData<Unit> = sensorsRefreshedSource

    private val networkEnumeratedSource = MutableLiveData<Unit>()
    val networkEnumerated: LiveData<Unit> = networkEnumeratedSource

    private val nodeListSource = MutableLiveData<List<Node>>()
    val nodeList: LiveData<List<Node>> = nodeListSource

    private val bondedIdsSource = MutableLiveData<IntArray>()
    val bondedIds: LiveData<IntArray> = bondedIdsSource

    internal val enumNodeSource = MutableLiveData<EnumNode>()
    val enumNode: LiveData<EnumNode> = enumNodeSource

    private val configurationSource = MutableLiveData<Configuration>()
    val configuration: LiveData<Configuration> = configurationSource

    private val statusSource = MutableLiveData<Pair<Int, NodeStatus>>()
    val status: LiveData<Pair<Int, NodeStatus>> = statusSource

    private val sensorsSource = MutableLiveData<Pair<Int, List<Sensor>>>()
    val sensors: LiveData<Pair<Int, List<Sensor>>> = sensorsSource

    /**
     * Holds null when the last tag scan lacked either a hash or a smart code.
     */
    private val smartCodeSource = MutableLiveData<Pair<String, SmartCode>?>()
    val smartCode: LiveData<Pair<String, SmartCode>?> = smartCodeSource

    private val enumerationProgressSource = MutableLiveData<Pair<Int, Int>>()
    val enumerationProgress: LiveData<Pair<Int, Int>> = enumerationProgressSource

    /**
     * The action methods below are fire-and-forget: each returns before its coroutine runs, and
     * the enumerator's return value is not used.
     */
    fun binoutAction(address: Int, output: Int, enabled: Boolean) {
        launch {
            enumerator.setBinaryOutput(address, output, enabled)
        }
    }

    fun bondNode() {
        launch {
            enumerator.bondNode()
        }
    }

    fun bondedDevices() {
        launch {
            enumerator.requestBondedDevices()
        }
    }

    /**
     * Example: with a stored stamp of 12 000 and now at 25 000, the 13 000 ms gap passes and now
     * is saved. A gap of 5 000 posts false and keeps the old stamp, so repeated checks do not push
     * the window forward.
     */
    fun checkLastRefresh() {
        launch {
            val now: Long = System.currentTimeMillis()
            val lastTime: Long = dataStore.lastBrokerRefresh
            // Only signal a refresh when the previous one is older than the timeout
            canRefreshSource.postValue(when {
                // The stamp is written only on this branch, so it always records the last refresh
                // that was allowed.
                now - lastTime >= timeoutMillis -> true.also { dataStore.lastBrokerRefresh = now }
                else -> false
            })
        }
    }

    fun connectNode(code: String) {
        launch {
            enumerator.smartConnect(code)
        }
    }

    /**
     * Stored nodes are deleted and an empty list is posted before enumeration starts, so observers
     * never see nodes from the previous run next to new results.
     */
    fun enumerateNetwork() {
        launch {
            database.deleteNodes()
            nodeListSource.postValue(emptyList())
            enumerator.startNetworkEnumeration()
        }
    }

    fun enumerateNode(iqrfNode: IqrfNode) {
        launch {
            enumerator.enumerateNode(iqrfNode)
        }
    }

    fun ledAction(address: Int, ledType: LedColor, action: LedCommand) {
        launch {
            // Red maps to the red LED commands and green to the green LED ones. Any other colour or
            // command is ignored.
            when (ledType) {
                LedColor.RED -> when (action) {
                    LedCommand.ON -> enumerator.setRedLed(address, true)
                    LedCommand.OFF -> enumerator.setRedLed(address, false)
                    // A pulse takes no on or off flag.
                    LedCommand.PULSE -> enumerator.pulseRedLed(address)
                    else -> {
                    }
                }
                LedColor.GREEN -> when (action) {
                    LedCommand.ON -> enumerator.setGreenLed(address, true)
                    LedCommand.OFF -> enumerator.setGreenLed(address, false)
                    LedCommand.PULSE -> enumerator.pulseGreenLed(address)
                    else -> {
                    }
                }
                else -> {
                }
            }
        }
    }

    fun lightAction(address: Int, channel: Int, value: Int) {
        launch {
            enumerator.setLightPower(address, channel, value)
        }
    }

    fun loadConfiguration() {
        launch {
            configurationSource.postValue(dataStore.configuration)
        }
    }

    fun reconnect() {
        launch {
            enumerator.reconnect()
        }
    }

    /**
     * Right after enumerateNetwork has cleared the database, this posts an empty list.
     */
    fun refreshListOfNodes() {
        launch {
            nodeListSource.postValue(database.loadNodes())
        }
    }

    fun refreshNodeSensors(address: Int, indexes: IntArray) {
        launch {
            enumerator.readSensors(address, indexes)
        }
    }

    /**
     * Unlike refreshNodeSensors, this is the path whose listener signal is onSimultaneousReadDone,
     * which posts sensorsRefreshed.
     */
    fun refreshNodesSensors(pairs: List<Pair<Int, IntArray>>) {
        launch {
            enumerator.readSensorsSimultaneously(pairs)
        }
    }

    fun renameNode(nodeId: Int, name: String) {
        launch {
            database.updateNodeName(nodeId, name)
        }
    }

    /**
     * Each call replaces enumerator.callback with a new listener bound to this view model.
     */
    fun registerCallbacks() {
        enumerator.callback = ServicesCallback()
    }

    /**
     * Callbacks arrive off the main thread, so values are posted; per-node sensor and status
     * updates are set on the main thread, so none of them is dropped by postValue.
     */
    inner class ServicesCallback : ConnectionListener {
        /**
         * Holders of the callback, such as NodeRemovedCoroutine, use this to reach the outer view
         * model and its internal sources.
         */
        val viewModel: BrokerActivityVM get() = this@BrokerActivityVM
            override fun onBondedDevices(indexes: IntArray?) {
                // A null array is posted as it is, so observers must handle null.
                bondedIdsSource.postValue(indexes)
            }

            override fun onDisconnected(mode: ConnectionMode) {
                disconnectedSource.postValue(Unit)
            }

            override fun onError(mode: ConnectionMode, errorCode: Int, errorMessage: String) {
                // Only the message text reaches observers. The connection mode and error code are
                // dropped.
                messageSource.postValue(errorMessage)
            }

            override fun onComplete() {
                networkEnumeratedSource.postValue(Unit)
            }

            override fun onProgress(current: Int, total: Int) {
                enumerationProgressSource.postValue(Pair(current, total))
            }

            override fun onNodeDiscovered(node: IqrfNode?) {
                // With an unbounded buffer, trySend accepts every node while the actor is open.
                // Nodes, null included, are then handled one at a time in arrival order.
                connectChannel.trySend(node)
            }

            override fun onNodeUnbonded(result: Int?) {
                // Each unbond result gets its own coroutine instead of an actor, so two close
                // results are not guaranteed to be handled in arrival order.
                launch { NodeRemovedCoroutine(this@ServicesCallback, result).run() }
            }

            override fun onNodeEnumerated(node: EnumNode?) {
                // Goes to a separate actor from discovered nodes, so each stream keeps its own
                // order but the two are not ordered against each other.
                enumerateChannel.trySend(node)
            }

            override fun onSensorsReceived(address: Int, sensors: List<Sensor>) {
                launch(Dispatchers.Main) { sensorsSource.value = Pair(address, sensors) }
            }

            override fun onSimultaneousReadDone() {
                sensorsRefreshedSource.postValue(Unit)
            }

            override fun onNodeStatusChanged(address: Int, status: NodeStatus) {
                launch(Dispatchers.Main) { statusSource.value = Pair(address, status) }
            }
    }

    /**
     * Example: if the tag yields a hash but no smart code, or a code but no hash, null is posted.
     * Only when both are present does the pair (hash, code) appear.
     */
    fun tagToHashAndHwpid(tag: Tag) {
        launch {
            val hash: String? = smartCodeDecoder.encodeTag(tag)
            val code: SmartCode? = smartCodeDecoder.readSmartCode(tag)
            smartCodeSource.postValue(code?.let { pair -> hash?.let { Pair(it, pair) } })
        }
    }

    fun unbondNode(address: Int) {
        launch {
            enumerator.unbondNode(address)
        }
    }

    /**
     * Differs from unbondNode only in which enumerator call it makes. Both take the node address.
     */
    fun unbondNodeFromCoordinator(address: Int) {
        launch {
            enumerator.unbondFromCoordinator(address)
        }
    }

    fun updateVerbose() {
        launch {
            // Pushes the stored verbose-logging flag to the enumerator. Call it again after the
            // flag changes.
            enumerator.setVerbose(dataStore.isLogVerbose)
        }
    }

    /**
     * The actor starts on first access, normally the first onNodeDiscovered. It runs in this view
     * model's scope. Kotlin's lazy is synchronized by default, so concurrent callbacks still
     * create only one actor. NodeConnectedActor receives the actor's scope and its channel, and it
     * drains nodes in order.
     */
    private val connectChannel by lazy {
        actor<IqrfNode?>(CoroutineName("connectActor"), Channel.UNLIMITED) { NodeConnectedActor(this@BrokerActivityVM).run(this, channel) }
    }

    /**
     * Built the same way as connectChannel, but for enumerated nodes. NodeEnumeratedActor receives
     * this view model and reads the channel.
     */
    private val enumerateChannel by lazy {
        actor<EnumNode?>(CoroutineName("enumerateActor"), Channel.UNLIMITED) { NodeEnumeratedActor(this@BrokerActivityVM).run(this, channel) }
    }
}
