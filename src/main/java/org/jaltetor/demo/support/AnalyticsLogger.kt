/*
 * Wraps Firebase Analytics behind one method per user action, so callers never build event names
 * or parameters themselves. Outside debug builds, construction initializes Firebase and attaches a
 * persistent user id. On first run it creates a random UUID and saves it to preferences, so later
 * launches report the same id. Every log method sends a fixed event name. The ones that take a
 * number or flag send it as a single long "value" parameter.
 */
package org.jaltetor.demo.support

import android.app.Application
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.google.firebase.ktx.initialize
import java.util.UUID
import org.jaltetor.demo.data.AppPreferences
import org.jaltetor.demo.ext.isDebug
import org.jaltetor.demo.ext.logEvent
import org.jaltetor.demo.ext.toLong

class AnalyticsLogger(app: Application, preferences: AppPreferences) {
  init {
    if (!isDebug()) {
      Firebase.initialize(app)
      var userId = preferences.userId
      // isBlank catches both an unset id and a whitespace-only one. The new id is written back so
      // it stays the same across launches.
      if (userId.isBlank()) {
        userId = UUID.randomUUID().toString()
        preferences.userId = userId
      }
      Firebase.analytics.setUserId(userId)
    }
  }

  fun logBrokerBond() {
    Firebase.analytics.logEvent("broker_bond")
  }

  fun logBrokerBondNfc() {
    Firebase.analytics.logEvent("broker_bond_nfc")
  }

  fun logBrokerBondQr() {
    Firebase.analytics.logEvent("broker_bond_qr")
  }

  /**
   * Firebase event parameters accept long but not int, so the duration is widened before being
   * sent as "value".
   */
  fun logBrokerEnumeration(duration: Int) {
    Firebase.analytics.logEvent("broker_enumeration") {
      param("value", duration.toLong())
    }
  }

  fun logBrokerNodeUnbondCoordinator() {
    Firebase.analytics.logEvent("broker_node_unbond_coordinator")
  }

  fun logBrokerNodeEnumeration() {
    Firebase.analytics.logEvent("broker_node_enumeration")
  }

  fun logBrokerNodeRename() {
    Firebase.analytics.logEvent("broker_node_rename")
  }

  fun logBrokerNodeUnbond() {
    Firebase.analytics.logEvent("broker_node_unbond")
  }

  /**
   * Firebase parameters have no boolean type, so the flag is converted through the imported toLong
   * extension.
   */
  fun logBrokerRefresh(all: Boolean) {
    Firebase.analytics.logEvent("broker_refresh") {
      param("value", all.toLong())
    }
  }

  fun logLogClear() {
    Firebase.analytics.logEvent("log_clear")
  }

  fun logLogExport(trace: Boolean) {
    Firebase.analytics.logEvent("log_export") {
      param("value", trace.toLong())
    }
  }

  fun logLogRefresh(trace: Boolean) {
    Firebase.analytics.logEvent("log_refresh") {
      param("value", trace.toLong())
    }
  }

  fun logLoginBroker(offline: Boolean) {
    Firebase.analytics.logEvent("login_broker") {
      param("value", offline.toLong())
    }
  }

  fun logLoginNfc(offline: Boolean) {
    Firebase.analytics.logEvent("login_nfc") {
      param("value", offline.toLong())
    }
  }

  fun logLoginQr(offline: Boolean) {
    Firebase.analytics.logEvent("login_qr") {
      param("value", offline.toLong())
    }
  }

  fun logLoginPixla(offline: Boolean) {
    Firebase.analytics.logEvent("login_pixla") {
      param("value", offline.toLong())
    }
  }

  fun logNetworkBondedDevices(devices: Int) {
    Firebase.analytics.logEvent("network_bonded_devices") {
      param("value", devices.toLong())
    }
  }

  fun logNetworkClearBonds() {
    Firebase.analytics.logEvent("network_clear_bonds")
  }

  fun logNetworkClearBondsCoordinator() {
    Firebase.analytics.logEvent("network_clear_bonds_coordinator")
  }

  fun logNetworkDiscovery(duration: Int) {
    Firebase.analytics.logEvent("network_discovery") {
      param("value", duration.toLong())
    }
  }

  fun logNetworkLogout() {
    Firebase.analytics.logEvent("network_logout")
  }
}
