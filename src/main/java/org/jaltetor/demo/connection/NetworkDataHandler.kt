package org.jaltetor.demo.connection

internal class NetworkDataHandler(private val host: Enumerator) : (IntArray?, String) -> Unit {
    fun handleBondedDevices(data: IntArray?, message: String) {
        // Only this exact message sends data to enumeration; any other string goes to
        // onBondedDevices.
        if (message == "network_Enumeration") {
            host.startEnumeration(data)
        } else {
            host.callback?.onBondedDevices(data)
        }
    }

    override fun invoke(data: IntArray?, message: String) {
        handleBondedDevices(data, message)
    }
}
