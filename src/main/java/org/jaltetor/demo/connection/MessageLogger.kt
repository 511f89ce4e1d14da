package org.jaltetor.demo.connection

/**
 * Passes every SSH socket message unchanged to the ConnectionManager's onMessageArrived.
 */
internal class MessageLogger(
    private val owner: SshStateFactory
): (String) -> Unit {

    override fun invoke(message: String) {
        logMessage(message)
    }

    private fun logMessage(message: String) {
        owner.owner.onMessageArrived(message)
    }
}
