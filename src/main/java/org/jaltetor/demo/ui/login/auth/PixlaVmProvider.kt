package org.jaltetor.demo.ui.login.auth

import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

// Looks up the PixlaLoginViewModel of the given owner each time it is invoked.
class PixlaVmProvider(private val owner: ViewModelStoreOwner, private val qualifier: Qualifier? = null, private val parameters: ParametersDefinition? = null) : () -> PixlaLoginViewModel {

    /**
     * Qualifier and parameters default to null, so passing only the owner is enough.
     */
    override fun invoke(): PixlaLoginViewModel {
        return owner.getViewModel(PixlaLoginViewModel::class, qualifier, parameters)
    }
}
