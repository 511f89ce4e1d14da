/*
 * Obtains PixlaLoginSmsViewModel through Koin, scoped to the given ViewModelStoreOwner, with
 * qualifier and parameters handed to Koin unchanged.
 */
package org.jaltetor.demo.ui.login.pixlasms

import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Both optional settings default to null, which asks Koin for the unqualified definition with no
 * extra constructor parameters.
 */
internal class PixlaLoginSmsViewModelFactory(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier? = null,
    private val parameters: ParametersDefinition? = null
) {

    /**
     * Koin's getViewModel stores the instance in the owner's ViewModelStore, so repeated calls
     * with one owner return the same view model.
     */
    fun create(): PixlaLoginSmsViewModel {
        return owner.getViewModel(PixlaLoginSmsViewModel::class, qualifier, parameters)
    }
}
