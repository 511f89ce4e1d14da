/*
 * Adapts a two-int callback to Enumerator.updateBinOuts; the second argument becomes the node
 * address and the first the value.
 */
package org.jaltetor.demo.connection

internal class BinOutSetter(
    private val owner: Enumerator
): (Int, Int) -> Unit {

    override fun invoke(t: Int, u: Int) {
        owner.updateBinOuts(u, t)
    }
}
