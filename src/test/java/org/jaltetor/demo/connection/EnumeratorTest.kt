/*
 * Tests Enumerator's bookkeeping by calling its entry points directly and recording each listener
 * report as a short string in events. A test can then compare the whole sequence of progress,
 * discoveries, node results and completions in one assertion.
 */
package org.jaltetor.demo.connection

import org.jaltetor.demo.data.models.*
import org.junit.Assert.*
import org.junit.Test

/** Enumerator's counting; no gateway is connected, so the requests it sends only fail. */
class EnumeratorTest {
    private val events = mutableListOf<String>()
    private val enumerator = Enumerator().apply {
        setCallback(object : ConnectionListener {
            override fun onError(type: ConnectionMode, code: Int, message: String) = Unit
            override fun onProgress(nodes: Int, maxNodes: Int) { events += "$nodes/$maxNodes" }
            override fun onComplete() { events += "complete" }
            override fun onNodeDiscovered(node: IqrfNode?) { events += "found ${node?.address}" }
            // A null enumerated node would throw here and fail the test.
            override fun onNodeEnumerated(node: EnumNode?) { events += node!!.run { "node $address $binouts $lights ${sensors.size}" } }
            override fun onSensorsReceived(address: Int, sensors: List<Sensor>) { events += "sensors $address ${sensors.size}" }
            override fun onSimultaneousReadDone() { events += "batch done" }
        })
    }
    private val sensor = Sensor(1, "Temperature", "T", "°C", 1, false, 21.5)

    /**
     * Builds an IqrfNode with the given address and standard names, with the other two fields
     * fixed.
     */
    private fun node(address: Int, vararg standards: String) = IqrfNode(address, 2, 0, standards.toList())

    @Test
    fun countsAddressesThenNodePeripherals() {
        // Progress 0/3 comes on start, and each onNodeEnumerated adds one, even when given null.
        enumerator.startEnumeration(intArrayOf(1, 2, 3))
        enumerator.onNodeEnumerated(node(1, "IQRF: Binary Output", "IQRF: Sensor"))
        enumerator.onNodeEnumerated(null)
        enumerator.onNodeEnumerated(node(3))
        // Discovered nodes are reported only after the count reaches 3/3, in order, and the null
        // one is skipped.
        assertEquals(listOf("0/3", "1/3", "2/3", "3/3", "found 1", "found 3"), events)
        events.clear()
        // Node 3 has no peripherals, so it is reported at once.
        enumerator.enumerateNode(node(3))
        // Node 1 waits for both its binary-output count and its sensors, so only node 3 has been
        // reported before updateSensors.
        enumerator.enumerateNode(node(1, "IQRF: Binary Output", "IQRF: Sensor"))
        enumerator.updateBinOuts(1, 2)
        assertEquals(listOf("node 3 0 0 0"), events)
        enumerator.updateSensors(1, listOf(sensor))
        // complete follows the last pending node's result.
        assertEquals(listOf("node 3 0 0 0", "node 1 2 0 1", "complete"), events)
    }

    @Test
    fun emptyNetworkOrNoNodeCompletesAtOnce() {
        // An empty or null address list completes immediately, with no progress reports.
        enumerator.startEnumeration(IntArray(0))
        enumerator.startEnumeration(null)
        // A single address counts 0/1 and then 1/1, and still completes even though its node is
        // null.
        enumerator.startEnumeration(intArrayOf(4))
        enumerator.onNodeEnumerated(null)
        assertEquals(listOf("complete", "complete", "0/1", "1/1", "complete"), events)
        // A bond stops the counting, so its node's enumeration completes nothing.
        enumerator.bondNode()
        // The Light standard makes node 5 wait for updateLights, which gives 1 light and no
        // sensors.
        enumerator.enumerateNode(node(5, "IQRF: Light"))
        enumerator.updateLights(5, 1)
        assertEquals("node 5 0 1 0", events.last())
    }

    @Test
    fun simultaneousBatchEndsAfterEveryAnswer() {
        // Two nodes are expected in this batch.
        enumerator.readSensorsSimultaneously(listOf(1 to intArrayOf(0), 2 to intArrayOf(0, 1)))
        enumerator.processResult(1, listOf(sensor), "simultaneously")
        // A node that did not answer counts, but is not passed on.
        enumerator.processResult(0, emptyList(), "simultaneously")
        // A single node's read is passed on even when empty.
        enumerator.processResult(3, emptyList(), "")
        // batch done comes after the second answer, node 0's. The single read from node 3 follows
        // with 0 sensors.
        assertEquals(listOf("sensors 1 1", "batch done", "sensors 3 0"), events)
    }
}
