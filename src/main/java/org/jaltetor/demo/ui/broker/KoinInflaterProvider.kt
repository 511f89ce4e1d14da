/*
 * Supplies a LayoutInflater on each invocation by asking the owner's Koin container, using the
 * given qualifier and parameters; NodesAdapter wraps it in a lazy.
 */
package org.jaltetor.demo.ui.broker

import android.view.LayoutInflater
import org.koin.core.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

// Resolves the LayoutInflater from the owner's Koin container.
class KoinInflaterProvider(private val owner: KoinComponent, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?) : (() -> LayoutInflater) {
    override fun invoke(): LayoutInflater {
        return owner.getKoin().get(qualifier, parameters)
    }
}
