/*
 * Shows a logout dialog built from string resources and hands DialogHelper a lambda that calls the
 * network view model's logout for the owner's activity.
 */
package org.jaltetor.demo.ui.network

import org.jaltetor.demo.R
import org.jaltetor.demo.support.DialogHelper

class LogoutConfirmation(private val owner: NetworkActivity.LogoutClickListener) {

    fun show() {
        DialogHelper.showDialogRes(
            owner.activity,
            R.string.logout,
            R.string.beware_you_gonna_lost_your_actual_network_enumeration
        ) {
            // Logout runs inside the dialog callback rather than directly, since it drops the
            // current network enumeration.
            NetworkActivity.getViewModelOf(owner.activity).logout()
        }
    }
}
