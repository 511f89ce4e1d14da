/*
 * Shows the unbond-from-coordinator confirmation dialog, passing UnbondFromCoordinatorAction as
 * its action, which logs the event and asks the view model to unbond nodeAddress from the
 * coordinator.
 */
package org.jaltetor.demo.ui.broker

import org.jaltetor.demo.R
import org.jaltetor.demo.support.DialogHelper.showDialogRes

class UnbondFromCoordinatorCoroutine(val nodesRecyclerListener: BrokerActivity.NodesRecyclerListener, val nodeAddress: Int) {
    suspend fun run() {
        showDialogRes(
            nodesRecyclerListener.activity,
            R.string.unbond_device,
            R.string.unbond_device_from_coordinator_confirmation,
            action = UnbondFromCoordinatorAction(this)
        )
    }
}
