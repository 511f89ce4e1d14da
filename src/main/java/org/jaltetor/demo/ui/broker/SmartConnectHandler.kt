/*
 * Takes a smart-connect string, logs a broker bond event, sets a progress dialog as the activity's
 * active dialog, then asks the view model to connect the node with that string.
 */
package org.jaltetor.demo.ui.broker

import org.jaltetor.demo.R
import org.jaltetor.demo.ui.views.dialog.ProgressDialog

class SmartConnectHandler(private val activity: BrokerActivity, extra: Pair<*, *>) : (String) -> Unit {
    private fun handleSmartConnect(it: String) {
        activity.analyticsLogger.logBrokerBond()
        activity.activeDialog = ProgressDialog(activity, R.string.smart_connect)
        activity.viewModel.connectNode(it)
    }

    override fun invoke(it: String) {
        handleSmartConnect(it)
    }
}
