/*
 * Wraps a Koin lookup as a function, so BrokerActivityVM is fetched only when invoked.
 */
package org.jaltetor.demo.ui.broker

import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class BrokerViewModelProvider(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<BrokerActivityVM> {
    /**
     * Each call goes through the owner's ViewModelStore, so repeated calls share one instance
     * while the store lives.
     */
    override fun invoke(): BrokerActivityVM =
        owner.getViewModel(BrokerActivityVM::class, qualifier, parameters)
}
