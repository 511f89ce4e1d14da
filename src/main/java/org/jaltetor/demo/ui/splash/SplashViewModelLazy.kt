/*
 * Lazy initializer that asks Koin for a SplashActivityVM in the owner's ViewModelStore, passing
 * the optional qualifier and parameters through unchanged.
 */
package org.jaltetor.demo.ui.splash

import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.qualifier.Qualifier

class SplashViewModelLazy(
        private val owner: ViewModelStoreOwner,
        private val qualifier: Qualifier?,
        private val parameters: (() -> Nothing)?
) : () -> SplashActivityVM {

    override fun invoke(): SplashActivityVM = owner.getViewModel(SplashActivityVM::class, qualifier, parameters)
}
