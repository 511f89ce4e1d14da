package org.jaltetor.demo.ui.login.connection

import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

// Looks up the WebSocketLoginViewModel of the given owner each time it is invoked.
class WebSocketVmProvider(private val owner: ViewModelStoreOwner, private val qualifier: Qualifier? = null, private val parameters: ParametersDefinition? = null) : () -> WebSocketLoginViewModel {

    /**
     * Qualifier and parameters default to null, so passing only the owner is enough.
     */
    override fun invoke(): WebSocketLoginViewModel {
        return owner.getViewModel(WebSocketLoginViewModel::class, qualifier, parameters)
    }
}
