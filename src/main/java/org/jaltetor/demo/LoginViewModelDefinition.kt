package org.jaltetor.demo

import org.jaltetor.demo.ui.login.pixlasms.PixlaLoginSmsViewModel
import org.koin.core.definition.Definition

/**
 * Creates a new PixlaLoginSmsViewModel each time; takes no dependencies.
 */
val LoginViewModelDefinition: Definition<PixlaLoginSmsViewModel> = { PixlaLoginSmsViewModel() }
