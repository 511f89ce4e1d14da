package org.jaltetor.demo.ui.scanner

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Initializer for the lazy view model; qualifier and parameters pass through unchanged and are
 * null here.
 */
class ScanViewModelLazy(
        private val owner: ViewModelStoreOwner,
        private val qualifier: p.a.c.o.a?,
        private val parameters: (() -> Nothing)?
) : () -> ScanActivityVM {

    override fun invoke(): ScanActivityVM = p.a.b.a.h.a.a.b(owner, ScanActivityVM::class, qualifier, parameters)
}
