/*
 * Shows the unbond-device confirmation dialog, passing UnbondConfirmAction as its action, which
 * logs the event and requests the unbond of nodeAddress.
 */
package org.jaltetor.demo.ui.broker

import org.jaltetor.demo.R
import org.jaltetor.demo.support.DialogHelper.showDialogRes

class UnbondCoroutine(val nodesRecyclerListener: BrokerActivity.NodesRecyclerListener, val nodeAddress: Int) {
    suspend fun run() {
        showDialogRes(nodesRecyclerListener.activity, R.string.unbond_device, R.string.unbond_device_confirmation, UnbondConfirmAction(parent = this))
    }
}
