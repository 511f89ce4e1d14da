/*
 * Opens the system NFC settings screen from BrokerActivity, directly or when invoked as a
 * callback.
 */
package org.jaltetor.demo.ui.broker

import android.content.Intent
import android.provider.Settings

internal class NfcSettingsLauncher(private val owner: BrokerActivity) : () -> Unit {
    fun openNfcSettings() = owner.startActivity(Intent(Settings.ACTION_NFC_SETTINGS))
    override fun invoke() = openNfcSettings()
}
