/*
 * Lazy initializer that asks Koin for a ScanActivityVM in the owner's ViewModelStore, passing the
 * optional qualifier and parameters through unchanged.
 */
package org.jaltetor.demo.ui.scanner

import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.qualifier.Qualifier

class ScanViewModelLazy(
        private val owner: ViewModelStoreOwner,
        private val qualifier: Qualifier?,
        private val parameters: (() -> Nothing)?
) : () -> ScanActivityVM {

    override fun invoke(): ScanActivityVM = owner.getViewModel(ScanActivityVM::class, qualifier, parameters)
}
