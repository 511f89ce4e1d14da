/*
 * Turns an SSH client error code and message into a mode-tagged error by adding SSH_TUNNEL and
 * passing both through the factory's own owner.
 */
package org.jaltetor.demo.connection

internal class SshErrorReporter(
    private val owner: SshClientFactory
): (Int, String) -> Unit {

    override fun invoke(errorCode: Int, errorMessage: String) {
        reportError(errorCode, errorMessage)
    }

    private fun reportError(errorCode: Int, errorMessage: String) {
        owner.owner.onError(ConnectionMode.SSH_TUNNEL, errorCode, errorMessage)
    }
}
