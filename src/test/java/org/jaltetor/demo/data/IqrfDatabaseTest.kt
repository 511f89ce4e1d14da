/*
 * Exercises IqrfDatabase, taken from Koin, with whole Node aggregates, and the two converters that
 * turn lists into single strings. node() builds the IqrfNode, InfoNode and EnumNode parts with the
 * same address, so equality compares complete aggregates. The loaded node list is newest first by
 * timestamp.
 */
package org.jaltetor.demo.data

import kotlinx.coroutines.runBlocking
import org.jaltetor.demo.data.converters.SensorListConverter
import org.jaltetor.demo.data.converters.StringListConverter
import org.jaltetor.demo.data.models.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.context.stopKoin
import org.koin.core.get
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IqrfDatabaseTest : KoinComponent {
    @After
    fun tearDown() = stopKoin()

    /**
     * One sensor has a value and one has a null value, so the converter round trip covers both.
     */
    private val sensors = listOf(Sensor(1, "Temperature", "T", "°C", 1, false, 21.5), Sensor(128, "Humidity", "RH", "%", 0, true, null))

    private fun node(address: Int, timestamp: Long) = Node(
        IqrfNode(address, 2, timestamp, listOf("IQRF: Light", "IQRF: Sensor")),
        InfoNode(address, "Relay board", "Stand-in Co", "https://example.com", "", "Node $address"),
        EnumNode(address, true, false, 2, 1, sensors)
    )

    @Test
    fun savesLoadsRenamesAndDeletes() = runBlocking {
        val db = get<IqrfDatabase>()
        db.saveNode(node(1, 100))
        db.saveNode(node(2, 200))
        // Timestamp 200 is newer than 100, so node 2 is listed first.
        assertEquals(listOf(node(2, 200), node(1, 100)), db.loadNodes())
        db.updateNodeName(1, "Porch")
        // Inserting EnumNode(1) replaces node 1's enumeration with the defaults; the other two
        // parts are kept.
        db.insertEnumNode(EnumNode(1))
        db.deleteNode(2)
        // The expected list is node 1 with the default enumeration and the new name; node 2 is
        // gone.
        assertEquals(listOf(node(1, 100).copy(enum = EnumNode(1)).apply { info.name = "Porch" }), db.loadNodes())
        db.deleteNodes()
        assertEquals(emptyList<Node>(), db.loadNodes())
    }

    @Test
    fun convertersJoinSensorsByStarAndStandardsByComma() {
        val strings = StringListConverter()
        // Standards are joined with a comma and a space, and split back on the same separator.
        assertEquals("IQRF: Light, IQRF: Sensor", strings.joinStrings(listOf("IQRF: Light", "IQRF: Sensor")))
        assertEquals(listOf("IQRF: Light", "IQRF: Sensor"), strings.splitToList("IQRF: Light, IQRF: Sensor"))
        val converter = SensorListConverter()
        val text = converter.serializeSensors(sensors)
        // Two sensors give exactly one '*', so the star goes between sensors only.
        assertEquals(1, text.count { it == '*' })
        assertEquals(sensors, converter.parseSensors(text))
        // An empty list gives an empty string, and an empty string gives back no sensors rather
        // than one empty sensor.
        assertEquals("", converter.serializeSensors(emptyList()))
        assertEquals(emptyList<Sensor>(), converter.parseSensors(""))
    }
}
