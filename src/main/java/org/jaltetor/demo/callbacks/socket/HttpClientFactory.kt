package org.jaltetor.demo.callbacks.socket

import java.util.concurrent.TimeUnit

import n.f1
import n.h1

object HttpClientFactory {
    fun create(): h1 {
        val builder = f1()
        // A ten-second duration is set on the builder before the client is built.
        builder.J(10L, TimeUnit.SECONDS)
        return builder.b()
    }
}
