package org.jaltetor.demo.connection

internal class NetworkDataHandler(private val host: Enumerator) : (IntArray?, String) -> Unit {
    fun handleNetworkData(data: IntArray?, message: String) {
        // Only this exact message sends data to enumeration; any other string goes to
        // onDataReceived.
        if (message == "network_Enumeration") {
            host.startEnumeration(data)
        } else {
            host.callback?.onDataReceived(data)
        }
    }

    override fun invoke(data: IntArray?, message: String) {
        handleNetworkData(data, message)
    }
}
