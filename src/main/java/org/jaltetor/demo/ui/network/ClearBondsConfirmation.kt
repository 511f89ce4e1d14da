/*
 * Shows a dialog built from the clear-all-bonds title and confirmation strings. The lambda given
 * to DialogHelper then logs the action, opens a progress dialog stored on the activity and asks
 * the network view model to clear all bonds.
 */
package org.jaltetor.demo.ui.network

import org.jaltetor.demo.R
import org.jaltetor.demo.support.DialogHelper
import org.jaltetor.demo.ui.views.dialog.ProgressDialog

class ClearBondsConfirmation(private val owner: NetworkActivity.ClearBondsClickListener) {

    fun show() {
        DialogHelper.showDialogRes(
            owner.activity,
            R.string.clear_all_bonds,
            R.string.clear_all_bonds_confirmation
        ) {
            // run makes the activity the receiver, so this and progressDialog below both refer to
            // owner.activity.
            owner.activity.run {
                // The clear is logged before the progress dialog appears and before the clear
                // request is launched.
                NetworkActivity.getAnalyticsLoggerOf(this).logNetworkClearBonds()
                // Kept on the activity because clearAllBonds only launches work and returns before
                // the clear finishes.
                progressDialog = ProgressDialog(
                    this,
                    R.string.clear_all_bonds
                )
                NetworkActivity.getViewModelOf(this).clearAllBonds()
            }
        }
    }
}
