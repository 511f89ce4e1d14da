package org.jaltetor.demo.callbacks.socket

import java.net.SocketException
import java.net.UnknownHostException

import n.a2
import n.b2
import n.h1
import n.k1
import n.s1

import org.jaltetor.demo.ext.classTag

import q.a.d

class SocketListener(
    private val onConnected: () -> Unit,
    private val onDisconnected: () -> Unit,
    private val onMessageArrived: (String) -> Unit,
    private val onError: (Int, String) -> Unit
) : b2() {
    /**
     * Non-null only from f() until handleClosed(); isOpen(), close() and sendMessage() all depend
     * on it.
     */
    private var keySocket: a2? = null
    /**
     * The client is built on the first open() and reused for every later open.
     */
    private val lazyClient: h1 by lazy {
        HttpClientFactory.create()
    }

    fun open(url: String) {
        d.c(classTag()).a("open(): $url")
        // keySocket is set only in f(), so a second open() before f() runs is not rejected.
        if (keySocket == null) {
            try {
                val client = getClient()
                val requestBuilder = k1()
                requestBuilder.h(url)
                val request = requestBuilder.a()
                client.F(request, this)
            } catch (e: Exception) {
                d.a(e)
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
        d.c(classTag()).a("close()")
        if (keySocket == null) {
            onError.invoke(1002, "Error: close() - WebSocket is NULL")
        } else {
            // Closes with code 1000 and a null reason; keySocket stays set until handleClosed()
            // runs.
            keySocket?.a(1000, null)
            // Web socket will be reset on onClosed() callback, see below
        }
    }

    fun sendMessage(message: String) {
        d.c(classTag()).a("sendMessage(): $message")
        if (keySocket == null) {
            onError.invoke(1002, "Error: sendMessage() - WebSocket is NULL")
        } else {
            keySocket?.b(message)
        }
    }

    override fun f(webSocket: a2, response: s1) {
        d.c(classTag()).a("onOpen()")
        keySocket = webSocket
        onConnected.invoke()
    }

    override fun d(webSocket: a2, text: String) {
        d.c(classTag()).a("onMessage(): $text")
        onMessageArrived.invoke(text)
    }

    override fun a(webSocket: a2, code: Int, reason: String) {
        handleClosed(code, reason)
    }

    override fun c(webSocket: a2, t: Throwable, response: s1?) {
        d.a(t)

        when (t) {
            is SocketException -> {
                // Only this branch clears keySocket; the 1003 and 1004 paths leave it as it was.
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
     * Shared by a() and the SocketException path; clearing keySocket lets a later open() proceed.
     */
    private fun handleClosed(code: Int, reason: String?) {
        d.c(classTag()).a("onClosed(): $code / ${reason ?: "NULL"}")
        keySocket = null
        onDisconnected.invoke()
    }

    private fun getClient(): h1 {
        return lazyClient
    }
}
