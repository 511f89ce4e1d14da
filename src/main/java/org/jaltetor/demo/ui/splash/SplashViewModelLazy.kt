package org.jaltetor.demo.ui.splash

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Initializer for the lazy view model; qualifier and parameters pass through unchanged and are
 * null here.
 */
class SplashViewModelLazy(
        private val owner: ViewModelStoreOwner,
        private val qualifier: p.a.c.o.a?,
        private val parameters: (() -> Nothing)?
) : () -> SplashActivityVM {

    override fun invoke(): SplashActivityVM = p.a.b.a.h.a.a.b(owner, SplashActivityVM::class, qualifier, parameters)
}
