/*
 * Checks NodesAdapter's list rules by recording the RecyclerView change events it sends. An
 * observer registered at construction turns each insert, change or remove notice into a "kind
 * position" string. Each test then compares that log and the adapter's sensor indexes against the
 * expected order. setNodes fills the list without adding to the log.
 */
package org.jaltetor.demo.ui.broker

import androidx.recyclerview.widget.RecyclerView
import java.lang.reflect.Proxy
import org.jaltetor.demo.data.models.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** NodesAdapter's list rules, read through the change events it sends to its RecyclerView. */
@RunWith(RobolectricTestRunner::class)
class NodesAdapterTest {
    /**
     * A dynamic proxy implements NodeActionCallback and returns null from every call, so the
     * adapter can be built without a real callback.
     */
    private val callback = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(NodeActionCallback::class.java)) { _, _, _ -> null }
    private val adapter = NodesAdapter(RuntimeEnvironment.getApplication(), callback as NodeActionCallback)
    private val events = mutableListOf<String>()

    /**
     * Only the start position is kept, so one entry stands for a whole range.
     */
    init {
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { events += "inserted $positionStart" }
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) { events += "changed $positionStart" }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { events += "removed $positionStart" }
        })
    }

    @After
    fun tearDown() = stopKoin()

    /**
     * Builds a node whose address is repeated in all three parts, with the given sensors attached
     * to its enum part.
     */
    private fun node(address: Int, vararg sensors: Sensor) =
        Node(IqrfNode(address, 2, 0, emptyList()), InfoNode(address), EnumNode(address, false, false, 0, 0, sensors.toList()))

    private fun sensor(value: Double?) = Sensor(1, "Temperature", "T", "°C", 1, false, value)

    /**
     * Reads the node order through the first element of each pair from getSensorIndexes.
     */
    private fun addresses() = adapter.getSensorIndexes().map { it.first }

    @Test
    fun addsAtTopAndUpdatesByAddress() {
        val second = node(2)
        // setNodes sends no event the observer records, so the log starts empty here.
        adapter.setNodes(listOf(node(1), second))
        // addNode puts node 3 at position 0, which moves node 2 from position 1 to position 2.
        adapter.addNode(node(3).apply { itemsVisible = true })
        assertEquals(listOf(3, 1, 2), addresses())
        adapter.updateStatus(2, NodeStatus.ONLINE)
        adapter.updateStatus(2, NodeStatus.ONLINE)
        adapter.updateName(2, "Porch")
        adapter.updateEnum(EnumNode(2, true, false, 1, 0, emptyList()))
        // Four updates are made but only three change events follow, each at the shifted position
        // 2, so an address lookup (not the original position) finds the node.
        assertEquals(listOf("inserted 0", "changed 2", "changed 2", "changed 2"), events)
        // The assertions read `second` itself, so the updates are applied to the node object the
        // test still holds.
        assertEquals(listOf(NodeStatus.ONLINE, "Porch", 1), listOf(second.status, second.info.name, second.enum.binouts))
    }

    @Test
    fun removesFirstMatchOnly() {
        adapter.setNodes(listOf(node(2), node(1), node(1)))
        // With [2, 1, 1], only the first 1, at position 1, is removed, which leaves [2, 1]; an
        // unknown address sends no event.
        adapter.removeByAddress(1)
        adapter.removeByAddress(9)
        assertEquals(listOf("removed 1"), events)
        assertEquals(listOf(2, 1), addresses())
    }

    @Test
    fun copiesSensorValuesOnlyWhenCountsMatch() {
        val target = node(1, sensor(null), sensor(null))
        adapter.setNodes(listOf(node(2), target))
        // One value for two sensors does not match the count, so nothing is copied and no event is
        // sent.
        adapter.updateSensors(1, listOf(sensor(20.0)))
        assertEquals(listOf(null, null), target.enum.sensors.map { it.value })
        // With equal counts, the values are copied in order and a single change event is sent at
        // node 1's position.
        adapter.updateSensors(1, listOf(sensor(20.0), sensor(21.5)))
        assertEquals(listOf(20.0, 21.5), target.enum.sensors.map { it.value })
        assertEquals(listOf("changed 1"), events)
        // Address 1 resolves to sensor indexes 0 and 1; an unknown address gives an empty array.
        assertEquals(listOf(0, 1), adapter.getSensorIndexesByAddress(1).toList())
        assertEquals(0, adapter.getSensorIndexesByAddress(9).size)
    }
}
