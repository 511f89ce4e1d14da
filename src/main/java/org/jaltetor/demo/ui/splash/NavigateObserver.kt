/*
 * Observer for splash navigation that maps each Destination to an activity class and starts it
 * through startNewTask.
 */
package org.jaltetor.demo.ui.splash

import org.jaltetor.demo.ext.startNewTask
import org.jaltetor.demo.ui.broker.BrokerActivity
import org.jaltetor.demo.ui.login.LoginActivity

internal class NavigateObserver(
        private val outer: SplashActivity
) : (SplashActivityVM.Destination) -> Unit {

    override fun invoke(it: SplashActivityVM.Destination) = navigate(it)

    private fun navigate(it: SplashActivityVM.Destination) {
        // The when is exhaustive over the enum, so adding a Destination fails to compile until it
        // gets a branch here.
        val activity = when (it) {
            SplashActivityVM.Destination.ACTIVITY_LOGIN -> LoginActivity::class.java
            SplashActivityVM.Destination.ACTIVITY_BROKER -> BrokerActivity::class.java
        }
        outer.startNewTask(activity)
    }
}
