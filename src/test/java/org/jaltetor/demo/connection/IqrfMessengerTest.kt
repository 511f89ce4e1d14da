/*
 * Drives IqrfMessenger by feeding hand-built JSON replies to handleIncoming, then checks which
 * callbacks fired, in what order, and what the message log recorded. Every callback appends one
 * short string to calls, so a single list assertion covers both the sequence and the arguments.
 * JUnit builds a new instance for each test, so each test gets a fresh messenger and an empty log.
 * The reply helper gives the shape the messenger parses: mType at the top, with msgId, rsp and
 * status under data.
 */
package org.jaltetor.demo.connection

import org.jaltetor.demo.data.models.NodeStatus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.Gateway

/** The rules IqrfMessenger applies to each reply, and the message id it builds. */
class IqrfMessengerTest {

    /**
     * Entries are in the order the callbacks ran. A test clears the list when only the effects of
     * a later reply matter.
     */
    private val calls = mutableListOf<String>()
    private val messenger = IqrfMessenger(
        onConnected = { calls += "connected" },
        onDisconnected = { calls += "disconnected" },
        onError = { _, code, _ -> calls += "error $code" },
        onBondedDevices = { ids, tag -> calls += "bonded ${ids?.toList()} $tag" },
        onAllBondsCleared = { calls += "cleared $it" },
        onNetworkDiscovered = { calls += "discovered $it" },
        onNodeConnected = { node, tag -> calls += "node ${node?.address} $tag" },
        onNodeUnbonded = { calls += "unbonded $it" },
        onBinOutsEnumerated = { count, nadr -> calls += "binouts $count $nadr" },
        onLightsEnumerated = { count, nadr -> calls += "lights $count $nadr" },
        onSensorsEnumerated = { sensors, nadr -> calls += "sensors ${sensors.size} $nadr" },
        onNodeStatusChanged = { nadr, status -> calls += "status $nadr $status" },
        onSensorsRead = { sensors, nadr, tag -> calls += "read ${sensors.size} $nadr $tag" }
    )

    /**
     * msgId is inserted exactly as given, and rsp is inserted as raw JSON. For example,
     * reply("iqrfLight_Enumerate", "6,", 8) gives a reply for node 6 with an empty tag and an
     * empty rsp object.
     */
    private fun reply(mType: String, msgId: String, status: Int, rsp: String = "{}") =
        """{"mType":"$mType","data":{"msgId":"$msgId","rsp":$rsp,"status":$status}}"""

    @Test
    fun messageIdCarriesNodeAddressAndComesBackSplitFromIt() {
        messenger.sendBondNodeLocalRequest(5, "scan")
        // The send itself is logged as OUTGOING, so the id can be read back from the JSON that
        // actually went out.
        val sent = messenger.getLogEntries().first { it.direction == MessageDirection.OUTGOING }.message
        // The id is the node address, a comma, then the caller's tag: 5 and "scan" give "5,scan".
        assertEquals("5,scan", JSONObject(sent).getJSONObject("data").getString("msgId"))
        calls.clear()
        // The stand-in's answer echoes the id: its address sets the status, the rest is the tag.
        messenger.handleIncoming(Gateway().answer(sent))
        // The status callback runs before the reply's own callback, and the tag comes back without
        // the address.
        assertEquals(listOf("status 5 ONLINE", "node 5 scan"), calls)
    }

    @Test
    fun replyStatusSetsNodeOnlineOrOffline() {
        // Status 8 marks the sensor read's node OFFLINE but the light enumeration's node ONLINE,
        // so the status mapping depends on mType. In these replies, -1 gives OFFLINE and 0 gives
        // ONLINE.
        messenger.handleIncoming(reply("iqrfSensor_ReadSensorsWithTypes", "4,", 8, """{"nAdr":4}"""))
        messenger.handleIncoming(reply("iqrfLight_Enumerate", "6,", 8))
        messenger.handleIncoming(reply("iqrfBinaryoutput_Enumerate", "3,", -1))
        messenger.handleIncoming(reply("iqrfBinaryoutput_Enumerate", "2,", 0))
        // The failed sensor read still reaches onSensorsRead, with no sensors, address 0 and an
        // empty tag.
        assertEquals(
            listOf("status 4 OFFLINE", "read 0 0 ", "status 6 ONLINE", "lights 0 6",
                "status 3 OFFLINE", "binouts 0 3", "status 2 ONLINE", "binouts 0 2"),
            calls
        )
    }

    @Test
    fun rawAndFrcMessagesAreOnlyLogged() {
        // Raw and FRC replies reach no callback; each only adds a log entry with direction
        // UNKNOWN.
        messenger.handleIncoming(reply("iqrfRaw", "3,", 0))
        messenger.handleIncoming(reply("iqrfEmbedFrc_Send", "3,", 0))
        assertEquals(emptyList<String>(), calls)
        assertEquals(listOf(MessageDirection.UNKNOWN, MessageDirection.UNKNOWN), messenger.getLogEntries().map { it.direction })
    }

    @Test
    fun unparseableReplyIsLoggedAsErrorAndReportedAs1004() {
        // Two kinds of failure: text that is not JSON, and a well-formed reply whose msgId has no
        // comma-separated address.
        for (message in listOf("not json", reply("iqrfLight_Enumerate", "no-address", 0))) {
            messenger.handleIncoming(message)
            // first() is checked after each message, so the newest entry is at the front of the
            // log.
            val entry = messenger.getLogEntries().first()
            assertEquals(MessageDirection.ERROR, entry.direction)
            // The entry ends with the raw text, so the maintainer can see exactly what arrived.
            assertTrue(entry.message.endsWith(message))
        }
        // Both failures are reported through onError with code 1004.
        assertEquals(listOf("error 1004", "error 1004"), calls)
    }
}
