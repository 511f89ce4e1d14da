/*
 * Observer of the bonded ids, which goes through the companion forwarder because
 * observeBondedDevices is private to BrokerActivity.
 */
package org.jaltetor.demo.ui.broker

/**
 * Passes the bonded-device array, possibly null, to BrokerActivity unchanged.
 */
internal class BondedDevicesHandler(private val host: BrokerActivity.ObserverHost) : (IntArray?) -> Unit {
  override operator fun invoke(it: IntArray?) {
    BrokerActivity.observeBondedDevicesOf(host.activity, it)
  }

}
