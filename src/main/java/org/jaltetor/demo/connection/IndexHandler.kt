package org.jaltetor.demo.connection

internal class IndexHandler(private val host: Enumerator) : (Int?) -> Unit {
    fun handleNodeUnbonded(address: Int?) {
        // A null address passes through, so the callback must accept it.
        host.callback?.onNodeUnbonded(address)
    }

    override fun invoke(address: Int?) {
        handleNodeUnbonded(address)
    }
}
