/*
 * A shared do-nothing action that ProductDetailDialog compares callbacks against.
 */
package org.jaltetor.demo.ui.views.dialog

internal object NoOpAction : () -> Unit {
    override fun invoke() { }
}
