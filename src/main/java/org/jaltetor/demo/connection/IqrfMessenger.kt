/*
 * Builds IQRF JSON requests, sends them over a ConnectionManager, and turns the JSON replies back
 * into calls to the callbacks passed to the constructor. Every send method works the same way. It
 * asks one of the lazily created message builders for a request string, tagged with a message id
 * of the form "nadr,message". sendJson then indents the string, logs it and passes it to the
 * transport. Incoming text goes through handleIncoming, which logs it, reports the node's online
 * status, and picks a parser and callback by the message's mType. A shared log of at most 25
 * entries, newest first, is kept in logEntries; every method that reads or changes it is
 * synchronized.
 */
package org.jaltetor.demo.connection

import org.jaltetor.demo.data.models.IqrfNode
import org.jaltetor.demo.data.models.LogEntry
import org.jaltetor.demo.data.models.NodeStatus
import org.jaltetor.demo.data.models.Sensor
import org.jaltetor.demo.messages.BinaryOutputMessages
import org.jaltetor.demo.messages.CoordinatorMessages
import org.jaltetor.demo.messages.DeviceEnumerationMessages
import org.jaltetor.demo.messages.LedMessages
import org.jaltetor.demo.messages.LightMessages
import org.jaltetor.demo.messages.NetworkMessages
import org.jaltetor.demo.messages.SensorMessages
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber

/**
 * The callbacks are called from handleIncoming, one per response type; onConnected, onDisconnected
 * and onError are internal, so the transport helper objects in this package can reach them.
 */
class IqrfMessenger(
    internal val onConnected: (ConnectionMode) -> Unit,
    internal val onDisconnected: (ConnectionMode) -> Unit,
    internal val onError: (ConnectionMode, Int, String) -> Unit,
    private val onBondedDevices: (IntArray?, String) -> Unit,
    private val onAllBondsCleared: (Boolean) -> Unit,
    private val onNetworkDiscovered: (Int?) -> Unit,
    private val onNodeConnected: (IqrfNode?, String) -> Unit,
    private val onNodeUnbonded: (Int?) -> Unit,
    private val onBinOutsEnumerated: (count: Int, nadr: Int) -> Unit,
    private val onLightsEnumerated: (count: Int, nadr: Int) -> Unit,
    private val onSensorsEnumerated: (sensors: List<Sensor>, nadr: Int) -> Unit,
    private val onNodeStatusChanged: (nadr: Int, status: NodeStatus) -> Unit,
    private val onSensorsRead: (sensors: List<Sensor>, nadr: Int, msgId: String) -> Unit
) {

    /**
     * Each builder both creates requests and parses the matching responses for its message family,
     * so the same instance serves both directions.
     */
    private val binOutBuilder by lazy {
        BinaryOutputMessages()
    }

    private val bondBuilder by lazy {
        NetworkMessages()
    }

    private val sensorBuilder by lazy {
        SensorMessages()
    }

    private val lightBuilder by lazy {
        LightMessages()
    }

    private val ledBuilder by lazy {
        LedMessages()
    }

    private val nodeBuilder by lazy {
        DeviceEnumerationMessages()
    }

    private val coordinatorBuilder by lazy {
        CoordinatorMessages()
    }

    /**
     * Passed to every builder create call, so changing it affects only requests built afterwards.
     */
    var debugMode = false

    /**
     * Holds newest entries at index 0; addLogEntry keeps at most 25, and all access goes through
     * synchronized methods because logging happens on both the send and receive paths.
     */
    private val logEntries = java.util.ArrayList<LogEntry>()

    /**
     * Each of the four helpers gets this messenger, so transport events can flow back into it
     * while the transport is still being constructed.
     */
    private val transport =
        ConnectionManager(ModeSetter(this), ConnectionModeSetter(this), MessageForwarder(this), ErrorHandler(this))

    /**
     * Sends coordinator discovery request.
     */
    fun sendCoordinatorDiscovery(nadr: Int = 0, message: String = "", txPower: Int = 6, maxNadr: Int = 0x06) {
        // The message id puts nadr first, so with the defaults the id is "0,"; with message "scan"
        // it is "0,scan".
        val discoverJson = coordinatorBuilder.createDiscoveryRequest(nadr, formatMessageId(nadr, message), txPower, maxNadr, debugMode)
        sendJson(discoverJson)
    }

    /**
     * Sends request to read sensor values with types.
     */
    fun sendReadSensors(nadr: Int, indexes: IntArray, message: String = "") {
        // JSONArray wraps the int array element by element, so indexes [0, 2] become the JSON
        // array [0,2].
        val pulseJson = sensorBuilder.createReadSensorsWithTypesRequest(nadr, JSONArray(indexes), formatMessageId(nadr, message), debugMode)
        sendJson(pulseJson)
    }

    /**
     * handleIncoming splits this id on commas, reads the node address from the first part and
     * returns only the second part as msgidPart. For nadr 3 and message "a,b" the id is "3,a,b",
     * and only "a" comes back.
     */
    private fun formatMessageId(nadr: Int, msgid: String) = "$nadr,$msgid"

    /**
     * Reconnects the transport.
     */
    fun reconnect() {
        transport.reconnect()
    }

    /**
     * Sends green LED pulse request.
     */
    fun sendGreenPulse(nadr: Int, message: String = "") {
        val pulseJson = ledBuilder.createPulseGreenRequest(nadr, formatMessageId(nadr, message), debugMode)
        sendJson(pulseJson)
    }

    /**
     * Sends red LED pulse request.
     */
    fun sendRedPulse(nadr: Int, message: String = "") {
        val pulseJson = ledBuilder.createPulseRedRequest(nadr, formatMessageId(nadr, message), debugMode)
        sendJson(pulseJson)
    }

    /**
     * Sends command to set the green LED on or off.
     */
    fun sendSetGreenLed(nadr:Int, status: Boolean, message: String = "") {
        val pulseJson = ledBuilder.createSetGreenRequest(nadr, status, formatMessageId(nadr, message), debugMode)
        sendJson(pulseJson)
    }

    /**
     * Sends command to set the red LED on or off.
     */
    fun sendSetRedLed(nadr:Int, status: Boolean, message: String = "") {
        val pulseJson = ledBuilder.createSetRedRequest(nadr, status, formatMessageId(nadr, message), debugMode)
        sendJson(pulseJson)
    }

    /**
     * Sends request to set power of a light.
     */
    fun sendLightRequest(nadr: Int, lightNumber: Int, percentage: Int, message: String = "") {
        val scanJson = lightBuilder.createSetPowerRequest(nadr, lightNumber, percentage, formatMessageId(nadr, message), debugMode)
        sendJson(scanJson)
    }

    /**
     * Sends request to modify binary outputs on a specific node.
     */
    fun sendBinOutCommand(nadr: Int, binout: Int, status: Boolean, message: String = "") {
        val scanJson = binOutBuilder.createSetOutputRequest(nadr, binout, status, formatMessageId(nadr, message), debugMode)
        sendJson(scanJson)
    }

    /**
     * Sends request to start node bonding process.
     */
    fun sendBondNodeLocalRequest(nadr: Int = 0, message: String = "", retry: Int = 3) {
        val scanJson = bondBuilder.createBondNodeLocalRequest(nadr, formatMessageId(nadr, message), retry, debugMode)
        sendJson(scanJson)
    }

    /**
     * Sends request to remove the bond of a node.
     */
    fun sendRemoveNodeBondRequest(nadr: Int, message: String = "", retry: Int = 1) {
        val scanJson = bondBuilder.createRemoveNodeBondRequest(nadr, formatMessageId(nadr, message), retry, debugMode)
        sendJson(scanJson)
    }

    /**
     * Sends request to get bonded devices of the coordinator.
     */
    fun sendCoordinatorBondedDevices(nadr: Int = 0, message: String = "") {
        val scanJson = coordinatorBuilder.createBondedDevicesRequest(nadr, formatMessageId(nadr, message), debugMode)
        sendJson(scanJson)
    }

    /**
     * Sends request to remove a bond at the coordinator.
     */
    fun sendCoordinatorRemoveBond(bondAddr: Int, nadr: Int = 0, message: String = "") {
        // The id is built from bondAddr rather than nadr, so the coordinator's reply carries the
        // removed node's address, and onNodeUnbonded reports that address.
        val scanJson =
            coordinatorBuilder.createRemoveBondRequest(bondAddr, nadr, formatMessageId(bondAddr, message), debugMode)
        sendJson(scanJson)
    }

    /**
     * Sends request to remove node bonds at the broadcast address.
     */
    fun sendRemoveAllNodeBondsRequest(message: String = "", retry: Int = 1) {
        // A broadcast removal comes back as iqmeshNetwork_RemoveBond with address 0xff;
        // handleIncoming answers it by clearing all bonds at the coordinator.
        val scanJson =
            bondBuilder.createRemoveNodeBondRequest(0xff, formatMessageId(0xff, message), retry, debugMode)
        sendJson(scanJson)
    }

    /**
     * Sends request to clear all bonds.
     */
    fun sendCoordinatorClearAllBonds(nadr: Int = 0, message: String = "") {
        val scanJson = coordinatorBuilder.createClearAllBondsRequest(nadr, formatMessageId(nadr, message), debugMode)
        sendJson(scanJson)
    }

    /**
     * Clears the log.
     */
    @Synchronized
    fun clearLog() {
        logEntries.clear()
    }

    /**
     * Gets address of the current connection.
     */
    fun getTransportAddress(): String {
        return transport.getAddress()
    }

    /**
     * Returns current connection state.
     */
    fun isTransportConnected(): Boolean {
        return transport.isConnected()
    }

    @Synchronized
    fun getLogEntries(): List<LogEntry> {
        // Returns a copy, so callers can iterate it while new entries are being added.
        return logEntries.toList()
    }

    /**
     * Sends request to connect to a node through smart connect.
     */
    fun sendSmartConnectRequest(code: String, nadr: Int = 0, message: String = "", retry: Int = 3) {
        val scanJson =
            bondBuilder.createSmartConnectRequest(code, nadr, formatMessageId(nadr, message), retry, debugMode)
        sendJson(scanJson)
    }

    /**
     * Connects to a given server URL.
     */
    fun connectTo(url: String) {
        transport.connect(url)
    }

    /**
     * Closes the current connection.
     */
    fun disconnect() {
        transport.disconnect()
    }

    /**
     * Sends request to enumerate binary outputs of a node.
     */
    fun sendBinOutQuery(nadr: Int, message: String = "") {
        val scanJson = binOutBuilder.createEnumerateRequest(nadr, formatMessageId(nadr, message), debugMode)
        sendJson(scanJson)
    }

    /**
     * Sends request to enumerate a device.
     */
    fun sendEnumerateDeviceRequest(nadr: Int, message: String = "", value: Int = 0x01) {
        val scanJson = nodeBuilder.createEnumerateDeviceRequest(nadr, formatMessageId(nadr, message), value, debugMode)
        sendJson(scanJson)
    }

    /**
     * Sends request to enumerate lights of a node.
     */
    fun sendLightQuery(nadr: Int, message: String = "") {
        val scanJson = lightBuilder.createEnumerateRequest(nadr, formatMessageId(nadr, message), debugMode)
        sendJson(scanJson)
    }

    /**
     * Sends request to enumerate sensors of a node.
     */
    fun sendSensorQuery(nadr: Int, message: String = "") {
        val scanJson = sensorBuilder.createEnumerateRequest(nadr, formatMessageId(nadr, message), debugMode)
        sendJson(scanJson)
    }

    /**
     * Handles pure incoming data from the transport and parses into appropriate json format.
     *
     * @param message Message being received through the transport
     */
    internal fun handleIncoming(message: String) {
        try {
            // Invalid JSON or a missing key throws here or further down, and the catch block
            // handles it.
            val jsonObject = JSONObject(message)
            val msgType = jsonObject.getString("mType")

            // These types are logged as UNKNOWN and returned from early, so they report no node
            // status and call no callback.
            if ((msgType == "iqrfRaw") || (msgType == "iqrfEmbedFrc_Send")) {
                addLogEntry(message, MessageDirection.UNKNOWN)
                return
            }

            addLogEntry(message, MessageDirection.INCOMING)

            val data = jsonObject.getJSONObject("data")
            val statusLocal = data.getInt("status")
            // These type and status pairs come without an rsp object, so an empty one is used
            // instead; without it getJSONObject would throw. For example, SmartConnect with status
            // 1003 passes an empty object to parseNode.
            val rspLocal: JSONObject = when {
                msgType == "iqmeshNetwork_SmartConnect" && statusLocal == 1000 -> JSONObject()
                msgType == "iqmeshNetwork_SmartConnect" && statusLocal == 1003 -> JSONObject()
                msgType == "iqmeshNetwork_BondNodeLocal" && statusLocal == 1005 -> JSONObject()
                else -> data.getJSONObject("rsp")
            }
            val msgid = data.getString("msgId")
            val idArray = msgid.split(',')
            // A non-numeric address throws NumberFormatException, and an id without a comma makes
            // idArray[1] throw; both end in the catch block.
            val nadr = idArray[0].toInt()
            val msgidPart = idArray[1]

            // Runs for every non-raw message before dispatch, even for types with no branch below.
            // Status 1000 counts as ONLINE and -1 as OFFLINE; a sensor read with status 8 is
            // OFFLINE even though 8 is not negative.
            onNodeStatusChanged(nadr, when {
                (msgType == "iqrfSensor_ReadSensorsWithTypes") && (statusLocal == 8) -> NodeStatus.OFFLINE
                statusLocal >= 0 -> NodeStatus.ONLINE
                else -> NodeStatus.OFFLINE
            })

            // A type not listed here gets only the log entry and the status callback.
            when (msgType) {
                "iqrfBinaryoutput_Enumerate" -> onBinOutsEnumerated(binOutBuilder.parseBinOuts(rspLocal), nadr)
                "iqrfLight_Enumerate" -> onLightsEnumerated(lightBuilder.parseLightsCount(rspLocal), nadr)
                "iqrfSensor_Enumerate" -> onSensorsEnumerated(sensorBuilder.parseSensors(rspLocal), nadr)

                "iqrfSensor_ReadSensorsWithTypes" -> {
                    // The first value of the pair is passed on as the node address and the second
                    // as the sensor list; a null result reports an empty list for address 0.
                    val sensorList = sensorBuilder.parseSensorValues(rspLocal)
                    if (sensorList != null) {
                        onSensorsRead(sensorList.second, sensorList.first, msgidPart)
                    } else {
                        onSensorsRead(java.util.ArrayList(), 0, msgidPart)
                    }
                }

                "iqmeshNetwork_BondNodeLocal", "iqmeshNetwork_SmartConnect" ->
                    onNodeConnected(bondBuilder.parseNode(rspLocal), msgidPart)

                "iqmeshNetwork_EnumerateDevice" ->
                    onNodeConnected(nodeBuilder.parseDeviceNode(rspLocal), msgidPart)

                "iqmeshNetwork_RemoveBond" -> {
                    // The reported address comes from the message id, and only when the response
                    // parses to a non-null node count.
                    val bondedNr = bondBuilder.parseNodesNr(rspLocal)
                    val nodeBondedNr = if (bondedNr != null) nadr else null
                    // A bond removal sent to broadcast address 0xff
                    // (see sendRemoveAllNodeBondsRequest) is followed by clearing all bonds at the
                    // coordinator instead of reporting a single node.
                    if ((nodeBondedNr == null) || (nodeBondedNr != 0xff)) {
                        onNodeUnbonded(nodeBondedNr)
                    } else {
                        // The follow-up request uses nadr 0 and an empty message; its reply
                        // reaches onAllBondsCleared, which is true only when status is 0.
                        sendCoordinatorClearAllBonds()
                    }
                }

                "iqrfEmbedCoordinator_BondedDevices" ->
                    onBondedDevices(coordinatorBuilder.parseBondedDevices(rspLocal), msgidPart)
                "iqrfEmbedCoordinator_Discovery" ->
                    onNetworkDiscovered(coordinatorBuilder.parseDiscoveryNr(rspLocal))
                "iqrfEmbedCoordinator_ClearAllBonds" ->
                    onAllBondsCleared(statusLocal == 0)
                "iqrfEmbedCoordinator_RemoveBond" -> {
                    // Here nadr is the bond address put into the id by sendCoordinatorRemoveBond.
                    val devNr = coordinatorBuilder.parseDevNr(rspLocal)
                    val nodeLost = devNr != null
                    onNodeUnbonded(if (nodeLost) nadr else null)
                }
            }
        } catch (e: Exception) {
            // Callbacks that already ran, such as onNodeStatusChanged, are not undone when a later
            // step throws. The raw text is logged as ERROR, and onError receives code 1004 with
            // mode UNKNOWN.
            Timber.e(e)
            addLogEntry("Incoming message cannot be processed:\n\n$message", MessageDirection.ERROR)
            onError(ConnectionMode.UNKNOWN, 1004, "Error: %s".format("Incoming message cannot be processed"))
        }
    }

    @Synchronized
    internal fun addLogEntry(message: String, level: MessageDirection) {
        val logEntry = LogEntry(level, message, System.currentTimeMillis())
        // New entries go to the front; when a 26th is added, the entry at index 25, the oldest, is
        // removed, so the size returns to 25.
        logEntries.add(0, logEntry)
        if (logEntries.size > 25) {
            logEntries.removeAt(logEntries.size - 1)
        }
    }

    private fun sendJson(json: String) {
        // Re-parsing and indenting by four spaces makes the logged and sent text identical. A
        // builder string that is not valid JSON throws here, before any logging or sending, and
        // this method does not catch it.
        val cleanJson = JSONObject(json).toString(4)
        addLogEntry(cleanJson, MessageDirection.OUTGOING)
        transport.sendMessage(cleanJson)
    }
}
