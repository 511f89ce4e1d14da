package org.jaltetor.demo.ui.broker

/**
 * Passes the bonded-device array, possibly null, to BrokerActivity unchanged.
 */
internal class BondedDevicesHandler(private val listener: SensorsListener) : (IntArray?) -> Unit {
  override operator fun invoke(it: IntArray?) {
    BrokerActivity.observeBondedDevicesOf(listener.activity, it)
  }

}
