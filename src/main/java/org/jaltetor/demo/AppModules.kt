package org.jaltetor.demo

import org.jaltetor.demo.ui.broker.BrokerActivityVM
import org.jaltetor.demo.ui.log.LogViewModel
import org.jaltetor.demo.ui.login.LoginActivityVM
import org.jaltetor.demo.ui.login.auth.PixlaLoginViewModel
import org.jaltetor.demo.ui.login.connection.WebSocketLoginViewModel
import org.jaltetor.demo.ui.login.pixla.PixlaDevicesViewModel
import org.jaltetor.demo.ui.login.pixlasms.PixlaLoginSmsViewModel
import org.jaltetor.demo.ui.network.NetworkActivityViewModel
import org.jaltetor.demo.ui.scanner.ScanActivityVM
import org.jaltetor.demo.ui.splash.SplashActivityVM
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val coreModule = module {
    single<IDPARepository>(createdAtStart = true) { DpaAdapter }
    single { DemoApp.api }
    single { DemoApp.resources }
    single { LocationManager(androidContext()) }
    // Built and started as soon as Koin starts, so DemoApp.tracerConfig must already be set by
    // then.
    single<ITraceService>(createdAtStart = true) { TracerWrapper().apply { startup(DemoApp.tracerConfig) } }
    // Also created eagerly; startup runs once, and every later get() receives this same started
    // instance.
    single<IBrokerRepository>(createdAtStart = true) {
        BrokerService(get()).apply {
            startup(BrokerServiceConfig())
        }
    }
}

val serviceModule = module {
    // Created on first request; all five arguments resolve from coreModule, so both modules must
    // be loaded together.
    single<IIqrfNetworkService> {
        IqrfNetworkService(
            iqrfRepository = get(), brokerRepository = get(), api = get(), resources = get(), tracerService = get()
        )
    }
}

val uiModule = module {
    viewModel {
        LogViewModel()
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
        NetworkActivityViewModel()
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
