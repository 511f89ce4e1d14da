package org.jaltetor.demo.connection

internal class ErrorHandler(
    private val owner: IqrfMessenger
): (ConnectionMode, Int, String) -> Unit {

    override fun invoke(mode: ConnectionMode, errorCode: Int, errorMessage: String) {
        onError(mode, errorCode, errorMessage)
    }

    /**
     * Every error is logged with direction ERROR, then passed with its mode and code to
     * onError.
     */
    private fun onError(mode: ConnectionMode, errorCode: Int, errorMessage: String) {
        owner.addLogEntry(errorMessage, MessageDirection.ERROR)
        owner.onError(mode, errorCode, errorMessage)
    }
}
