/*
 * Coordinates enumeration of an IQRF network and relays device commands through one IqrfMessenger
 * whose handler objects call back into this class. Enumeration runs in two phases that share
 * pendingCount. startEnumeration sends one request per address and onNodeEnumerated counts the
 * replies. Each collected node is then announced through onNodeDiscovered, and enumerateNode
 * queries its standards, with per-node counters settled by the update methods and
 * notifyCompletedNodes. A separate simultaneousCount tracks tagged sensor reads until checkAllDone
 * fires, and every listener event goes through the nullable callback, so it is dropped while no
 * callback is set.
 */
package org.jaltetor.demo.connection

import org.jaltetor.demo.data.models.EnumNode
import org.jaltetor.demo.data.models.IqrfNode
import org.jaltetor.demo.data.models.LogEntry
import org.jaltetor.demo.data.models.Sensor

class Enumerator {
    /**
     * Number of addresses in the current run; it stays fixed as the progress denominator.
     */
    private var totalCount = 0
    /**
     * Counts the replies still awaited: first the device replies, then, after it is reset to
     * readyNodes.size, the nodes whose queries are unfinished.
     */
    private var pendingCount = 0
    /**
     * Non-null nodes from the first phase; each startEnumeration clears it so results from an
     * earlier run are not mixed in.
     */
    private val readyNodes: MutableList<IqrfNode> = mutableListOf()
    internal var callback: ConnectionListener? = null
    /**
     * Tagged sensor reads still outstanding from the latest readSensorsSimultaneously call.
     */
    private var simultaneousCount = 0
    /**
     * Set by a non-empty startEnumeration and cleared when completed nodes bring pendingCount to
     * zero, or by bondNode and smartConnect; it gates the pendingCount decrements in
     * notifyCompletedNodes.
     */
    private var enumerating = false
    /**
     * Nodes still waiting for query replies; each entry's enumerations field counts those replies.
     */
    private val enumNodes: MutableList<EnumNode> = mutableListOf()
    /**
     * Each handler receives this instance, so replies from the messenger re-enter the methods
     * below.
     */
    private val controller = IqrfMessenger(
        ModeChangedHandler(this),
        ModeResetHandler(this),
        ModeErrorHandler(this),
        NetworkDataHandler(this),
        FlagHandler(this),
        IntegerValueHandler(this),
        NodeHandler(this),
        IndexHandler(this),
        BinOutSetter(this),
        IntPairCallback(this),
        SensorListHandler(this),
        NodeStatusHandler(this),
        SensorMessageHandler(this)
    )

    @Synchronized
    internal fun updateLights(
        nodeAddress: Int,
        redgreen: Int
    ) {
        // Every entry with this address is updated, so duplicate entries each lose one from
        // enumerations; an unknown address changes nothing.
        for (enumNode in enumNodes) {
            if (enumNode.address == nodeAddress) {
                enumNode.lights = redgreen
                --enumNode.enumerations
            }
        }
        // Example: a node queried for Light and Sensor starts at 2; this reply leaves 1, and the
        // sensor reply brings it to 0, so the node is reported and removed.
        notifyCompletedNodes()
    }

    fun setCallback(callback: ConnectionListener) {
        this.callback = callback
    }

    /**
     * Each matched standard adds one expected reply before its query goes out. A node with none of
     * the three starts at zero and is reported by the notifyCompletedNodes call below.
     * Replies arrive on the socket's thread and wait for the lock until the node is listed.
     */
    @Synchronized
    internal fun enumerateNode(nodeStub: IqrfNode) {
        val standards: List<String> = nodeStub.standards

        val node = EnumNode()
        node.address = nodeStub.address
        node.redLed = standards.contains("Embed: Red LED")
        node.greenLed = standards.contains("Embed: Green LED")

        // Example: a node listing Binary Output and Sensor leaves this block with enumerations at
        // 2 after two queries are sent.
        if (standards.contains("IQRF: Binary Output")) {
            ++node.enumerations
            controller.sendBinOutQuery(nodeStub.address)
        }
        if (standards.contains("IQRF: Light")) {
            ++node.enumerations
            controller.sendLightQuery(nodeStub.address)
        }
        if (standards.contains("IQRF: Sensor")) {
            ++node.enumerations
            controller.sendSensorQuery(nodeStub.address)
        }

        enumNodes.add(node)

        notifyCompletedNodes()
    }

    @Synchronized
    internal fun updateSensors(
        nodeAddress: Int,
        sensors: List<Sensor>
    ) {
        // Same matching as updateLights: each entry with the address takes the list and is
        // decremented.
        for (enumNode in enumNodes) {
            if (enumNode.address == nodeAddress) {
                enumNode.sensors = sensors
                --enumNode.enumerations
            }
        }
        notifyCompletedNodes()
    }

    fun pulseGreenLed(target: Int) {
        controller.sendGreenPulse(target)
    }

    fun pulseRedLed(target: Int) {
        controller.sendRedPulse(target)
    }

    fun readSensors(
        target: Int,
        indexes: IntArray
    ) {
        controller.sendReadSensors(target, indexes)
    }

    fun readSensorsSimultaneously(sensors: List<Pair<Int, IntArray>>) {
        // The count is overwritten, not added to, so a new batch replaces any count still pending.
        // With an empty list nothing is sent and no done event follows.
        simultaneousCount = sensors.size
        for (pair in sensors) {
            controller.sendReadSensors(
                pair.first,
                pair.second,
                "simultaneously"
            )
        }
    }

    /**
     * The tag must match the string used in readSensorsSimultaneously. Tagged results always count
     * toward completion, but empty ones are not forwarded. Untagged results are forwarded even
     * when empty.
     */
    internal fun processResult(
        nodeAddress: Int,
        sensors: List<Sensor>,
        tag: String
    ) {
        if (tag == "simultaneously") {
            // Example: three pairs set the count to 3, and the third tagged reply brings it to 0,
            // so checkAllDone reports the batch.
            --simultaneousCount
            if (!sensors.isEmpty()) {
                callback?.onSensorsReceived(nodeAddress, sensors)
            }
            checkAllDone()
        } else {
            callback?.onSensorsReceived(nodeAddress, sensors)
        }
    }

    fun reconnect() {
        controller.reconnect()
    }

    private fun notifyCompletedNodes() {
        // Matches are collected here and removed after the loop, because removing from enumNodes
        // while iterating it would throw ConcurrentModificationException.
        val completed: MutableList<EnumNode> = ArrayList<EnumNode>()

        for (enumNode in enumNodes) {
            if (enumNode.enumerations == 0) {
                completed.add(enumNode)
                callback?.onNodeEnumerated(enumNode)
                // In the second phase pendingCount equals the number of discovered nodes, so the
                // last node to finish triggers onComplete.
                if (enumerating) {
                    --pendingCount
                    if (pendingCount == 0) {
                        enumerating = false
                        callback?.onComplete()
                    }
                }
            }
        }
        for (node in completed) {
            enumNodes.remove(node)
        }
    }

    /**
     * onSimultaneousReadDone is reported only after every simultaneous request has answered.
     */
    private fun checkAllDone() {
        if (simultaneousCount == 0) {
            callback?.onSimultaneousReadDone()
        }
    }

    /**
     * Called once per enumerate request. A null node still counts toward progress but is not kept.
     */
    internal fun onNodeEnumerated(node: IqrfNode?) {
        --pendingCount
        // Example: three addresses give progress 1/3, 2/3 and 3/3 as the replies arrive.
        callback?.onProgress(
            totalCount - pendingCount,
            totalCount
        )

        if (node != null) {
            readyNodes.add(node)
        }

        if (pendingCount == 0) {
            // The counter is reused for the second phase. If two of three replies carried a node,
            // pendingCount becomes 2 and both nodes are announced through onNodeDiscovered.
            pendingCount = readyNodes.size
            if (readyNodes.isEmpty()) {
                callback?.onComplete()
            } else {
                for (ready in readyNodes) {
                    callback?.onNodeDiscovered(ready)
                }
            }
        }
    }

    fun setGreenLed(
        target: Int,
        value: Boolean
    ) {
        controller.sendSetGreenLed(target, value)
    }

    fun setRedLed(
        target: Int,
        value: Boolean
    ) {
        controller.sendSetRedLed(target, value)
    }

    fun setLightPower(
        target: Int,
        index: Int,
        power: Int
    ) {
        controller.sendLightRequest(target, index, power)
    }

    fun setVerbose(enabled: Boolean) {
        controller.debugMode = enabled
    }

    fun setBinaryOutput(
        target: Int,
        index: Int,
        enabled: Boolean
    ) {
        controller.sendBinOutCommand(target, index, enabled)
    }

    fun unbondNode(target: Int) {
        controller.sendRemoveNodeBondRequest(target)
    }

    fun unbondFromCoordinator(target: Int) {
        controller.sendCoordinatorRemoveBond(target)
    }

    fun bondNode() {
        // Stops completion counting, so node reports that follow do not decrement pendingCount.
        enumerating = false
        controller.sendBondNodeLocalRequest()
    }

    fun requestBondedDevices() {
        controller.sendCoordinatorBondedDevices()
    }

    fun clearAllBonds() {
        controller.sendRemoveAllNodeBondsRequest()
    }

    fun clearAllBondsFromCoordinator() {
        controller.sendCoordinatorClearAllBonds()
    }

    fun clearLog() {
        controller.clearLog()
    }

    fun getAddress(): String? = controller.getTransportAddress()

    fun isConnected(): Boolean = controller.isTransportConnected()

    fun getLogs(): List<LogEntry> = controller.getLogEntries()

    fun discoverNetwork() {
        controller.sendCoordinatorDiscovery()
    }

    fun connect(url: String) {
        controller.connectTo(url)
    }

    fun smartConnect(code: String) {
        // Same effect as in bondNode: completion counting stops before the code is sent.
        enumerating = false
        controller.sendSmartConnectRequest(code)
    }

    fun disconnect() {
        controller.disconnect()
    }

    fun startNetworkEnumeration() {
        // The tag is the same string startEnumeration attaches to each per-address request.
        controller.sendCoordinatorBondedDevices(message = "network_Enumeration")
    }

    internal fun startEnumeration(addresses: IntArray?) {
        // Cleared before the null and empty checks, so even a run that ends at once drops earlier
        // results.
        readyNodes.clear()

        // A null or empty list ends the run at once with onComplete and leaves enumerating
        // unchanged.
        if (addresses != null) {
            if (addresses.isEmpty()) {
                callback?.onComplete()
            } else {
                enumerating = true
                pendingCount = addresses.size
                totalCount = addresses.size

                // Progress is reported as 0 of n before any request goes out.
                callback?.onProgress(0, totalCount)

                for (address in addresses) {
                    controller.sendEnumerateDeviceRequest(
                        address,
                        "network_Enumeration"
                    )
                }
            }
        } else {
            callback?.onComplete()
        }
    }

    @Synchronized
    internal fun updateBinOuts(
        nodeAddress: Int,
        value: Int
    ) {
        // Same matching as updateLights: each entry with the address stores the value and is
        // decremented.
        for (enumNode in enumNodes) {
            if (enumNode.address == nodeAddress) {
                enumNode.binouts = value
                --enumNode.enumerations
            }
        }
        notifyCompletedNodes()
    }
}
