/*
 * On each timer tick, asks the activity's view model to check the last refresh.
 */
package org.jaltetor.demo.ui.broker

import java.util.TimerTask

class RefreshTimerTask(private val activity: BrokerActivity) : TimerTask() {
    override fun run() {
        activity.viewModel.checkLastRefresh()
    }
}
