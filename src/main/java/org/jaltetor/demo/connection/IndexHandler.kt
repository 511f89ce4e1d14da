package org.jaltetor.demo.connection

internal class IndexHandler(private val host: Enumerator) : (Int?) -> Unit {
    fun handleIndex(index: Int?) {
        // A null index passes through, so the callback must accept it.
        host.callback?.onNodeUnbonded(index)
    }

    override fun invoke(index: Int?) {
        handleIndex(index)
    }
}
