package org.jaltetor.demo.ui.broker

/**
 * Passes the bonded-device array, possibly null, to BrokerActivity unchanged.
 */
internal class IntArrayHandler(private val UNDERLYING: SensorsListener) : (IntArray?) -> Unit {
  override operator fun invoke(it: IntArray?) {
    BrokerActivity.observeBondedDevicesOf(UNDERLYING.activity, it)
  }

}
