package org.jaltetor.demo.connection

internal class IntPairCallback(val outer: Enumerator) : (Int, Int) -> Unit {
    fun handleLights(p1: Int, p2: Int) {
            // The arguments are passed on in swapped order: invoke(5, 2) calls updateLights(2, 5).
            outer.updateLights(p2, p1)
        }

    override fun invoke(p1: Int, p2: Int) {
        handleLights(p1, p2)
    }

}
