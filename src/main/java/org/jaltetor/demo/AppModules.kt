/*
 * Registers each screen's view model with Koin so screens can obtain it by type. Every definition
 * calls a no-argument constructor and pulls nothing else from the container. Koin can resolve them
 * only after this module is loaded into its startup.
 */
package org.jaltetor.demo

import org.jaltetor.demo.ui.broker.BrokerActivityVM
import org.jaltetor.demo.ui.log.LogActivityVM
import org.jaltetor.demo.ui.login.LoginActivityVM
import org.jaltetor.demo.ui.login.auth.PixlaLoginViewModel
import org.jaltetor.demo.ui.login.connection.WebSocketLoginViewModel
import org.jaltetor.demo.ui.login.pixla.PixlaDevicesViewModel
import org.jaltetor.demo.ui.login.pixlasms.PixlaLoginSmsViewModel
import org.jaltetor.demo.ui.network.NetworkActivityVM
import org.jaltetor.demo.ui.scanner.ScanActivityVM
import org.jaltetor.demo.ui.splash.SplashActivityVM
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Each viewModel entry is a factory that Koin runs when a ViewModelStoreOwner lacks that view
 * model; the Android ViewModel store then keeps the instance across configuration changes.
 */
val uiModule = module {
    viewModel {
        LogActivityVM()
    }

    viewModel {
        ScanActivityVM()
    }

    viewModel {
        LoginActivityVM()
    }

    viewModel {
        WebSocketLoginViewModel()
    }

    viewModel {
        BrokerActivityVM()
    }

    viewModel {
        SplashActivityVM()
    }

    viewModel {
        NetworkActivityVM()
    }

    viewModel {
        PixlaLoginViewModel()
    }

    viewModel {
        PixlaDevicesViewModel()
    }

    viewModel {
        PixlaLoginSmsViewModel()
    }
}
