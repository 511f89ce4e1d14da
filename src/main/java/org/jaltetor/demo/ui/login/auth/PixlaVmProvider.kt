package org.jaltetor.demo.ui.login.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.i0

// Looks up the PixlaLoginViewModel of the given owner each time it is invoked.
class PixlaVmProvider(private val owner: i0, private val qualifier: p.a.c.o.a? = null, private val parameters: (() -> Any)? = null) : () -> ViewModel {

    /**
     * Qualifier and parameters default to null, so passing only the owner is enough.
     */
    override fun invoke(): ViewModel {
        return p.a.b.a.h.a.a.b(owner, PixlaLoginViewModel::class, qualifier, parameters)
    }
}
