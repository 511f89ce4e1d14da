package org.jaltetor.demo.callbacks.socket

import java.io.EOFException
import java.net.SocketException
import java.net.UnknownHostException

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import org.jaltetor.demo.ext.classTag

import timber.log.Timber

class SocketListener(
    private val onConnected: () -> Unit,
    private val onDisconnected: () -> Unit,
    private val onMessageArrived: (String) -> Unit,
    private val onError: (Int, String) -> Unit
) : WebSocketListener() {
    /**
     * Non-null only from onOpen() until handleClosed() or onFailure(); isOpen(), close() and
     * sendMessage() all depend on it.
     */
    private var keySocket: WebSocket? = null
    /**
     * The client is built on the first open() and reused for every later open.
     */
    private val client: OkHttpClient by lazy {
        HttpClientFactory.create()
    }

    fun open(url: String) {
        Timber.tag(classTag).d("open(): $url")
        // keySocket is set only in onOpen(), so a second open() before onOpen() runs is not rejected.
        if (keySocket == null) {
            try {
                val requestBuilder = Request.Builder()
                requestBuilder.url(url)
                val request = requestBuilder.build()
                client.newWebSocket(request, this)
            } catch (e: Exception) {
                Timber.e(e)
                // Setup failures use code 1002, the same code as the state errors below.
                onError.invoke(
                    1002,
                    "Error: open() - Cannot connect to URL"
                )
            }
        } else {
            onError.invoke(
                1002,
                "Error: open() - WebSocket is already opened"
            )
        }
    }

    fun isOpen(): Boolean {
        return keySocket != null
    }

    fun close() {
        Timber.tag(classTag).d("close()")
        if (keySocket == null) {
            onError.invoke(1002, "Error: close() - WebSocket is NULL")
        } else {
            // Closes with code 1000 and a null reason; keySocket stays set until handleClosed()
            // runs.
            keySocket?.close(1000, null)
            // Web socket will be reset on onClosed() callback, see below
        }
    }

    fun sendMessage(message: String) {
        Timber.tag(classTag).d("sendMessage(): $message")
        if (keySocket == null) {
            onError.invoke(1002, "Error: sendMessage() - WebSocket is NULL")
        } else {
            keySocket?.send(message)
        }
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        Timber.tag(classTag).d("onOpen()")
        keySocket = webSocket
        onConnected.invoke()
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        Timber.tag(classTag).d("onMessage(): $text")
        onMessageArrived.invoke(text)
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        // A close frame from the gateway is answered, so onClosed() follows and reports the loss.
        webSocket.close(1000, null)
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        handleClosed(code, reason)
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        Timber.e(t)
        // A failed web socket is gone whatever the cause, so a later open() may proceed.
        keySocket = null

        when (t) {
            // A reset and a plain end of the stream both lose the connection; the 1003 and 1004
            // paths report only the error.
            is SocketException, is EOFException -> {
                handleClosed(1001, t.message) // Socket closed
            }
            is UnknownHostException -> {
                onError.invoke(1003, t.message ?: "Unknown Host Exception")
            }
            else -> {
                onError.invoke(1004, t.message ?: "Unknown Exception") // Other error
            }
        }
    }

    /**
     * Shared by onClosed() and the SocketException path; clearing keySocket lets a later open() proceed.
     */
    private fun handleClosed(code: Int, reason: String?) {
        Timber.tag(classTag).d("onClosed(): $code / ${reason ?: "NULL"}")
        keySocket = null
        onDisconnected.invoke()
    }
}
