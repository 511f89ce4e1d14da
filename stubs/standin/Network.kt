/*
 * Stand-in for an IQRF mesh network behind the gateway: a coordinator (address 0) and bonded nodes
 * simulated in memory, with their standards, HWPID and peripherals (LEDs, binary outputs, lights,
 * sensors). It backs the Gateway stand-in (Gateway.kt); no radio and no real daemon are involved.
 */
package standin

import java.util.ArrayDeque
import java.util.Random
import java.util.TreeMap
import kotlin.math.pow
import kotlin.math.roundToLong
import kotlin.math.sin

/** Sensor kinds by their IQRF Sensor type code, with a base value and swing for simulated reads. */
enum class SensorKind(
    val type: Int, val title: String, val shortName: String, val unit: String, val decimalPlaces: Int,
    val base: Double, val swing: Double, val min: Double, val max: Double
) {
    TEMPERATURE(1, "Temperature", "T", "°C", 4, 21.5, 2.5, -20.0, 50.0),
    CO2(2, "Carbon dioxide", "CO2", "ppm", 0, 650.0, 180.0, 400.0, 2000.0),
    EXTRA_LOW_VOLTAGE(4, "Extra-low voltage", "U", "V", 3, 3.0, 0.2, 0.0, 5.0),
    HUMIDITY(128, "Relative humidity", "RH", "%", 1, 45.0, 8.0, 0.0, 100.0),
    BINARY_DATA_7(129, "Binary data7", "bin7", "?", 0, 0.0, 1.0, 0.0, 1.0);

    val id: String get() = name
}

/** What a device brings to the network when it is bonded. */
data class Device(
    val hwpId: Int = 0x0002,
    val product: String = "Stand-in node",
    val binOuts: Int = 2,
    val lights: Int = 1,
    val sensors: List<SensorKind> = listOf(SensorKind.TEMPERATURE, SensorKind.HUMIDITY),
    val leds: Boolean = true
)

/** One bonded node (or the coordinator at address 0) and the state its peripherals keep. */
class Node(val address: Int, val device: Device) {
    val binOutStates = BooleanArray(device.binOuts)
    val lightPowers = IntArray(device.lights)
    var redLed = false
    var greenLed = false
    var redPulses = 0
    var greenPulses = 0
    var sensorReads = 0
    /** An offline node stays bonded but does not answer (discovery skips it, requests time out). */
    @Volatile var online = true

    val hwpId get() = device.hwpId

    /** Standard names exactly as the app's Enumerator looks them up. */
    val standards: List<String>
        get() = listOfNotNull(
            "Embed: Red LED".takeIf { device.leds },
            "Embed: Green LED".takeIf { device.leds },
            "IQRF: Binary Output".takeIf { device.binOuts > 0 },
            "IQRF: Light".takeIf { device.lights > 0 },
            "IQRF: Sensor".takeIf { device.sensors.isNotEmpty() }
        )

    /** A value for one read: a slow wave per node plus noise, clamped and rounded to the kind. */
    fun readValue(kind: SensorKind, index: Int, random: Random): Double {
        val phase = sensorReads * 0.7 + address + index
        val raw = if (kind == SensorKind.BINARY_DATA_7) ((sensorReads + index) % 2).toDouble()
        else kind.base + kind.swing * sin(phase) + kind.swing * 0.1 * random.nextGaussian()
        // Values are rounded to at most two decimals, so a temperature read moves in 0.01 °C
        // steps; a real IQRF Sensor temperature is reported in steps of 0.0625 °C.
        val scale = 10.0.pow(minOf(kind.decimalPlaces, 2))
        return (raw.coerceIn(kind.min, kind.max) * scale).roundToLong() / scale
    }
}

/** The simulated network. All members are synchronized on this object. */
class Network(seed: Long = 1L) {
    companion object {
        const val MAX_ADDRESS = 239
        const val BROADCAST = 0xff
    }

    val random = Random(seed)
    val coordinator = Node(0, Device(hwpId = 0, product = "Stand-in coordinator", binOuts = 0, lights = 0, sensors = emptyList()))
    private val nodes = TreeMap<Int, Node>()

    /** Devices in bonding range, taken first-in first-out by BondNodeLocal / SmartConnect. */
    val waiting = ArrayDeque<Device>()
    /** Bonded when nothing waits; null makes bonding fail when nothing waits. */
    @Volatile var fallback: Device? = Device()
    /** SmartConnect codes that name a particular device (other non-blank codes bond as usual). */
    val smartCodes = HashMap<String, Device>()

    @Synchronized fun addresses(): List<Int> = nodes.keys.toList()
    @Synchronized fun nodes(): List<Node> = nodes.values.toList()
    @Synchronized fun size() = nodes.size
    /** The bonded node at [address], the coordinator for 0, else null. */
    @Synchronized fun node(address: Int): Node? = if (address == 0) coordinator else nodes[address]

    /** Bonds [device] at [address] (0 = next free address); null if it is taken or the network is full. */
    @Synchronized fun bond(device: Device = Device(), address: Int = 0): Node? {
        val adr = if (address == 0) (1..MAX_ADDRESS).firstOrNull { it !in nodes } ?: return null else address
        if (adr !in 1..MAX_ADDRESS || adr in nodes) return null
        return Node(adr, device).also { nodes[adr] = it }
    }

    /** Bonds the next waiting device (or the fallback); null when none or no address is free. */
    @Synchronized fun bondNext(address: Int = 0, device: Device? = null): Node? {
        val dev = device ?: waiting.peekFirst() ?: fallback ?: return null
        val node = bond(dev, address) ?: return null
        if (device == null && waiting.peekFirst() === dev) waiting.removeFirst()
        return node
    }

    @Synchronized fun remove(address: Int): Node? = nodes.remove(address)
    @Synchronized fun clear() = nodes.clear()
}
