/*
 * Mutable description of a node's peripherals (LEDs, binout and light counts, sensors) plus an
 * enumeration counter that defaults to 0. The secondary constructors fill any omitted peripheral
 * with false, 0 or an empty list.
 */
package org.jaltetor.demo.data.models

data class EnumNode(
    var address: Int,
    var redLed: Boolean,
    var greenLed: Boolean,
    var binouts: Int,
    var lights: Int,
    var sensors: List<Sensor>,
    var enumerations: Int = 0
) {

    constructor() : this(0, false, false, 0, 0, listOf())

    constructor(address: Int) : this(address, false, false, 0, 0, listOf())

    constructor(address: Int, redLed: Boolean, greenLed: Boolean) : this(address, redLed, greenLed, 0, 0, listOf())

    /**
     * True if any peripheral is present; for example, a node with only one light returns true. The
     * enumerations count is not checked.
     */
    fun hasPeripheries(): Boolean {
        return redLed || greenLed || binouts > 0 || lights > 0 || sensors.isNotEmpty()
    }

}
