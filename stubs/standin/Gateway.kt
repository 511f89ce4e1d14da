/*
 * A stand-in for the IQRF gateway daemon's web socket JSON API, for tests and manual runs of the
 * app: it answers the requests the app builds (org.jaltetor.demo.messages) from a coordinator and
 * nodes simulated in memory (Network.kt). It is not the real daemon: no radio, no DPA, only the
 * request/answer shapes the app reads. Served on loopback only, through okhttp's MockWebServer.
 */
package standin

import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Level
import javax.net.ServerSocketFactory
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Gateway(val network: Network = Network()) {
    companion object {
        const val STATUS_OK = 0
        /** A node that is not bonded or not online: the request times out. */
        const val STATUS_NO_NODE = -1
        /** A malformed request or an mType this stand-in does not serve. */
        const val STATUS_BAD_REQUEST = -2
        /** The node lacks the peripheral (DPA ERROR_PNUM). */
        const val STATUS_NO_PERIPHERAL = 3
        /** A bad index or value (DPA ERROR_DATA). */
        const val STATUS_BAD_DATA = 6
        /** ReadSensorsWithTypes to a node that does not answer; the app reads 8 as offline. */
        const val STATUS_SENSOR_OFFLINE = 8
        const val STATUS_SMART_CONNECT_FAILED = 1003
        const val STATUS_BOND_FAILED = 1005
        private val serverLog = java.util.logging.Logger.getLogger(MockWebServer::class.java.name)
            .apply { level = Level.WARNING }
    }

    private class Reply(val status: Int, val rsp: JSONObject, val statusStr: String = "ok")

    private var server: MockWebServer? = null
    private val sockets = CopyOnWriteArrayList<Socket>()
    @Volatile private var current: WebSocket? = null

    /** Every text message received, in order. */
    val received: MutableList<String> = CopyOnWriteArrayList()
    /** Web sockets opened so far. */
    @Volatile var connections = 0
        private set

    val port: Int get() = checkNotNull(server) { "gateway not started" }.port
    val url: String get() = "ws://127.0.0.1:$port"
    val isConnected: Boolean get() = current != null

    private val listener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            current = webSocket
            connections++
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            received.add(text)
            webSocket.send(answer(text))
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
            forget(webSocket)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = forget(webSocket)

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = forget(webSocket)
    }

    private fun forget(webSocket: WebSocket) {
        if (current === webSocket) current = null
    }

    /** Remembers accepted sockets, so closeFromServer can reset or end them. */
    private inner class TrackingServerSocket : ServerSocket() {
        override fun accept(): Socket = super.accept().also { s -> sockets.removeAll { it.isClosed }; sockets.add(s) }
    }

    private inner class TrackingFactory : ServerSocketFactory() {
        override fun createServerSocket(): ServerSocket = TrackingServerSocket()
        override fun createServerSocket(port: Int) = createServerSocket(port, 50, null)
        override fun createServerSocket(port: Int, backlog: Int) = createServerSocket(port, backlog, null)
        override fun createServerSocket(port: Int, backlog: Int, address: InetAddress?): ServerSocket =
            TrackingServerSocket().apply { bind(InetSocketAddress(address, port), backlog) }
    }

    /** Starts serving on 127.0.0.1:[port] (0 = any free port). Can start again after shutdown. */
    @Synchronized
    fun start(port: Int = 0): Gateway {
        check(server == null) { "gateway already started" }
        server = MockWebServer().apply {
            setServerSocketFactory(TrackingFactory())
            setDispatcher(object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse =
                    if (request.getHeader("Upgrade").equals("websocket", ignoreCase = true)) {
                        MockResponse().withWebSocketUpgrade(listener)
                    } else {
                        MockResponse().setResponseCode(426).setBody("web socket only")
                    }
            })
            start(InetAddress.getByName("127.0.0.1"), port)
        }
        return this
    }

    /** How closeFromServer ends the connection. */
    enum class Drop { FRAME, RESET, END, UNREADABLE }

    /**
     * Closes the current web socket from the server side: FRAME sends a close frame 1001, RESET
     * resets the TCP connection (the client reads a SocketException, as on a lost link), END ends
     * it plainly with neither (the client reads the end of the stream, as when the daemon process
     * dies), UNREADABLE sends a compressed frame (RSV1 set) that the client never agreed to and
     * fails on. Returns false when no web socket is open.
     */
    fun closeFromServer(how: Drop = Drop.RESET): Boolean {
        val webSocket = current ?: return false
        when (how) {
            Drop.FRAME -> webSocket.close(1001, "gateway going away")
            Drop.RESET -> resetSockets()
            Drop.END -> sockets.forEach { runCatching { it.shutdownOutput() } }
            Drop.UNREADABLE -> sockets.forEach { runCatching { it.getOutputStream().write(byteArrayOf(0xC1.toByte(), 0)) } }
        }
        forget(webSocket)
        return true
    }

    /** Sends an unsolicited message to the connected client; false when none is connected. */
    fun push(text: String): Boolean = current?.send(text) ?: false

    @Synchronized
    fun shutdown() {
        resetSockets()
        current = null
        server?.shutdown()
        server = null
    }

    private fun resetSockets() {
        for (socket in sockets) {
            runCatching { socket.setSoLinger(true, 0); socket.close() }
        }
        sockets.clear()
    }

    /** The answer to one request text, built from the network's state. */
    fun answer(text: String): String {
        val request = try {
            JSONObject(text)
        } catch (e: JSONException) {
            return envelope("messageError", "", Reply(STATUS_BAD_REQUEST, JSONObject(), "not JSON: ${e.message}"), false)
        }
        val mType = request.optString("mType", "messageError")
        val data = request.optJSONObject("data") ?: JSONObject()
        val reply = try {
            synchronized(network) { reply(mType, data) }
        } catch (e: Exception) {
            Reply(STATUS_BAD_REQUEST, JSONObject(), "bad request: ${e.message}")
        }
        return envelope(mType, data.optString("msgId"), reply, data.optBoolean("returnVerbose"))
    }

    private fun envelope(mType: String, msgId: String, reply: Reply, verbose: Boolean): String {
        val data = JSONObject().put("msgId", msgId).put("rsp", reply.rsp)
        // A fixed instance id here, and none of the raw request and response bytes with timestamps
        // that the daemon adds to verbose replies.
        if (verbose) data.put("insId", "standin-gateway")
        data.put("status", reply.status).put("statusStr", reply.statusStr)
        return JSONObject().put("mType", mType).put("data", data).toString()
    }

    private fun reply(mType: String, data: JSONObject): Reply {
        val req = data.optJSONObject("req") ?: JSONObject()
        val param = req.optJSONObject("param") ?: JSONObject()
        val coordinator = network.coordinator
        return when (mType) {
            "iqrfEmbedCoordinator_BondedDevices" ->
                ok(dpa(coordinator, JSONObject().put("bondedDevices", JSONArray(network.addresses()))))
            "iqrfEmbedCoordinator_Discovery" -> {
                val maxAddr = param.optInt("maxAddr", 0)
                val found = network.nodes().count { it.online && (maxAddr == 0 || it.address <= maxAddr) }
                ok(dpa(coordinator, JSONObject().put("discNr", found)))
            }
            "iqrfEmbedCoordinator_ClearAllBonds" -> {
                network.clear()
                ok(dpa(coordinator, JSONObject()))
            }
            "iqrfEmbedCoordinator_RemoveBond" -> {
                val bondAddr = param.getInt("bondAddr")
                if (bondAddr == 0 || network.remove(bondAddr) == null) noNode(mType, bondAddr)
                else ok(dpa(coordinator, JSONObject().put("devNr", network.size())))
            }
            "iqmeshNetwork_BondNodeLocal", "iqmeshNetwork_SmartConnect" -> bond(mType, req)
            "iqmeshNetwork_EnumerateDevice" -> withNode(mType, req.getInt("deviceAddr"), true) { enumeration(it) }
            "iqmeshNetwork_RemoveBond" -> {
                val deviceAddr = req.getInt("deviceAddr")
                if (deviceAddr == Network.BROADCAST) {
                    network.clear()
                    ok(JSONObject().put("deviceAddr", deviceAddr).put("nodesNr", 0))
                } else if (deviceAddr == 0) noNode(mType, 0) else withNode(mType, deviceAddr, true) {
                    network.remove(deviceAddr)
                    ok(JSONObject().put("deviceAddr", deviceAddr).put("nodesNr", network.size()))
                }
            }
            "iqrfBinaryoutput_Enumerate" -> withNode(mType, req.getInt("nAdr"), null) {
                ok(dpa(it, JSONObject().put("binOuts", it.binOutStates.size)))
            }
            "iqrfBinaryoutput_SetOutput" -> withNode(mType, req.getInt("nAdr"), null) { node ->
                val previous = JSONArray(node.binOutStates.toList())
                val outs = entries(param.getJSONArray("binOuts"))
                if (outs.any { it.getInt("index") !in node.binOutStates.indices }) badData(node, "no such binary output")
                else {
                    outs.forEach { node.binOutStates[it.getInt("index")] = it.getBoolean("state") }
                    ok(dpa(node, JSONObject().put("prevVals", previous)))
                }
            }
            "iqrfLight_Enumerate" -> withNode(mType, req.getInt("nAdr"), null) {
                ok(dpa(it, JSONObject().put("lights", it.lightPowers.size)))
            }
            "iqrfLight_SetPower" -> withNode(mType, req.getInt("nAdr"), null) { node ->
                val previous = JSONArray(node.lightPowers.toList())
                val lights = entries(param.getJSONArray("lights"))
                if (lights.any { it.getInt("index") !in node.lightPowers.indices || it.getInt("power") !in 0..100 }) {
                    badData(node, "no such light or power out of 0..100")
                } else {
                    lights.forEach { node.lightPowers[it.getInt("index")] = it.getInt("power") }
                    ok(dpa(node, JSONObject().put("prevVals", previous)))
                }
            }
            "iqrfSensor_Enumerate" -> withNode(mType, req.getInt("nAdr"), null) { node ->
                ok(dpa(node, JSONObject().put("sensors", JSONArray(node.device.sensors.map { describe(it) }))))
            }
            "iqrfSensor_ReadSensorsWithTypes" -> withNode(mType, req.getInt("nAdr"), null) { readSensors(it, param) }
            "iqrfEmbedLedr_Set", "iqrfEmbedLedg_Set", "iqrfEmbedLedr_Pulse", "iqrfEmbedLedg_Pulse" ->
                withNode(mType, req.getInt("nAdr"), null) { node ->
                    val red = mType.startsWith("iqrfEmbedLedr")
                    if (mType.endsWith("_Set")) {
                        val on = param.getBoolean("onOff")
                        if (red) node.redLed = on else node.greenLed = on
                    } else if (red) node.redPulses++ else node.greenPulses++
                    ok(dpa(node, JSONObject()))
                }
            else -> Reply(STATUS_BAD_REQUEST, JSONObject(), "unsupported mType")
        }
    }

    private fun ok(rsp: JSONObject) = Reply(STATUS_OK, rsp)

    /** The DPA-style answer of a peripheral request: address, HWPID, return code, result. */
    private fun dpa(node: Node, result: JSONObject?): JSONObject =
        JSONObject().put("nAdr", node.address).put("hwpId", node.hwpId).put("rCode", 0).put("dpaVal", 0)
            .apply { if (result != null) put("result", result) }

    private fun noNode(mType: String, address: Int): Reply {
        val status = if (mType == "iqrfSensor_ReadSensorsWithTypes") STATUS_SENSOR_OFFLINE else STATUS_NO_NODE
        // Answered at once here, without the wait after which the daemon reports a timeout.
        return Reply(status, JSONObject().put("nAdr", address), "node $address does not answer")
    }

    private fun badData(node: Node, why: String) = Reply(STATUS_BAD_DATA, dpa(node, null).put("rCode", STATUS_BAD_DATA), why)

    /**
     * Runs [block] for the online node at [address]; an absent or offline node gets [noNode].
     * [allowed] null means "the node must have the peripheral that [mType] addresses".
     */
    private fun withNode(mType: String, address: Int, allowed: Boolean?, block: (Node) -> Reply): Reply {
        val node = network.node(address)?.takeIf { it.online } ?: return noNode(mType, address)
        val has = allowed ?: when {
            mType.startsWith("iqrfBinaryoutput") -> node.device.binOuts > 0
            mType.startsWith("iqrfLight") -> node.device.lights > 0
            mType.startsWith("iqrfSensor") -> node.device.sensors.isNotEmpty()
            else -> node.device.leds
        }
        if (!has) return Reply(STATUS_NO_PERIPHERAL, dpa(node, null).put("rCode", STATUS_NO_PERIPHERAL), "no such peripheral")
        return block(node)
    }

    private fun bond(mType: String, req: JSONObject): Reply {
        val smart = mType == "iqmeshNetwork_SmartConnect"
        val failure = if (smart) STATUS_SMART_CONNECT_FAILED else STATUS_BOND_FAILED
        val code = req.optString("smartConnectCode")
        if (smart && code.isBlank()) return Reply(failure, JSONObject(), "no smart connect code")
        val node = network.bondNext(req.optInt("deviceAddr", 0), if (smart) network.smartCodes[code] else null)
            ?: return Reply(failure, JSONObject(), "no device bonded")
        if (smart) network.smartCodes.remove(code)
        return ok(
            JSONObject().put("assignedAddr", node.address).put("nodesNr", network.size())
                .put("hwpId", node.hwpId).put("hwpIdVer", 0).put("manufacturer", "Stand-in")
                .put("product", node.device.product).put("standards", JSONArray(node.standards))
        )
    }

    private fun enumeration(node: Node): Reply = ok(
        JSONObject().put("deviceAddr", node.address).put("discovered", node.online)
            .put("manufacturer", "Stand-in").put("product", node.device.product)
            .put("standards", JSONArray(node.standards))
            .put("peripheralEnumeration", JSONObject().put("hwpId", node.hwpId).put("hwpIdVer", 0))
    )

    private fun describe(kind: SensorKind): JSONObject =
        JSONObject().put("id", kind.id).put("type", kind.type).put("name", kind.title)
            .put("shortName", kind.shortName).put("unit", kind.unit).put("decimalPlaces", kind.decimalPlaces)

    /** sensorIndexes: an array of indexes, or -1 (or absent) for all sensors. */
    private fun readSensors(node: Node, param: JSONObject): Reply {
        val sensors = node.device.sensors
        val asked = param.opt("sensorIndexes")
        val indexes = if (asked is JSONArray) (0 until asked.length()).map { asked.getInt(it) }
        else if (asked == null || (asked as? Number)?.toInt() == -1) sensors.indices.toList()
        else return Reply(STATUS_BAD_REQUEST, JSONObject(), "bad sensorIndexes")
        if (indexes.any { it !in sensors.indices }) return badData(node, "no such sensor")
        node.sensorReads++
        val values = indexes.map { describe(sensors[it]).put("value", node.readValue(sensors[it], it, network.random)) }
        return ok(dpa(node, JSONObject().put("sensors", JSONArray(values))))
    }

    private fun entries(array: JSONArray): List<JSONObject> = (0 until array.length()).map { array.getJSONObject(it) }
}

/** Runs the stand-in alone: args[0] = loopback port (0 or absent = any), args[1] = nodes to bond first. */
fun main(args: Array<String>) {
    val gateway = Gateway().start(args.getOrNull(0)?.toInt() ?: 0)
    repeat(args.getOrNull(1)?.toInt() ?: 0) { gateway.network.bond() }
    Runtime.getRuntime().addShutdownHook(Thread { gateway.shutdown() })
    println(gateway.url)
    Thread.currentThread().join()
}
