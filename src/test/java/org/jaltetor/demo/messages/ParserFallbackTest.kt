/*
 * Feeds each message parser malformed reply JSON and checks that it returns its fallback instead
 * of throwing. Count parsers give 0, the sensor list parser gives an empty list, and every other
 * parser gives null. In each case the malformed part is a missing key, a value of the wrong type,
 * or an entry lacking fields.
 */
package org.jaltetor.demo.messages

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Each reply parser's fallback on malformed input. */
class ParserFallbackTest {

    private fun json(text: String) = JSONObject(text)

    @Test
    fun countParsersFallBackToZeroOrEmpty() {
        // The result object has no binary output count at all.
        assertEquals(0, BinaryOutputMessages().parseBinOuts(json("""{"result":{}}""")))
        // The lights count is a string, not a number.
        assertEquals(0, LightMessages().parseLightsCount(json("""{"result":{"lights":"many"}}""")))
        // A single incomplete sensor entry gives an empty list, not a partial one.
        assertEquals(emptyList<Any>(), SensorMessages().parseSensors(json("""{"result":{"sensors":[{"type":1}]}}""")))
    }

    @Test
    fun otherParsersFallBackToNull() {
        // A sensor with an empty breakdown gives null for the whole read.
        assertNull(SensorMessages().parseSensorValues(json("""{"nAdr":1,"result":{"sensors":[{"breakdown":[]}]}}""")))
        // One string among the numbers rejects the whole array.
        assertNull(CoordinatorMessages().parseBondedDevices(json("""{"result":{"bondedDevices":[1,"2"]}}""")))
        assertNull(CoordinatorMessages().parseDiscoveryNr(json("""{}""")))
        assertNull(CoordinatorMessages().parseDevNr(json("""{"result":{}}""")))
        // A number inside standards, where strings are expected, rejects the node.
        assertNull(NetworkMessages().parseNode(json("""{"assignedAddr":1,"hwpId":2,"standards":[7]}""")))
        assertNull(NetworkMessages().parseNodesNr(json("""{"nodesNr":null}""")))
        // An address with an empty standards array, and nothing else, is not enough for a device
        // node.
        assertNull(DeviceEnumerationMessages().parseDeviceNode(json("""{"deviceAddr":1,"standards":[]}""")))
    }
}
