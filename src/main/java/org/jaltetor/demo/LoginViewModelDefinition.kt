package org.jaltetor.demo

import org.jaltetor.demo.ui.login.sms.LoginSmsViewModel
import org.koin.core.definition.Definition

/**
 * Creates a new LoginSmsViewModel each time; takes no dependencies.
 */
val LoginViewModelDefinition: Definition<LoginSmsViewModel> = { LoginSmsViewModel() }
