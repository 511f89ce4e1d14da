/*
 * Adapts a nullable Pair of String and SmartCode into a static BrokerActivity call. Nothing here
 * checks for null, so a null value reaches the receiving method as it is.
 */
package org.jaltetor.demo.ui.broker

import org.jaltetor.demo.data.models.SmartCode

/**
 * Passes the hash and smart-code pair, possibly null, to BrokerActivity unchanged.
 */
internal class HashAndSmartCodeHandler(private val host: BrokerActivity.ObserverHost) : (Pair<String,SmartCode>?) -> Unit {
  override operator fun invoke(it: Pair<String,SmartCode>?) {
    BrokerActivity.observeHashAndSmartCodeOf(host.activity, it)
  }

}
