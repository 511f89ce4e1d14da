/*
 * Builds an OkHttp client whose reads give up after ten seconds; every other setting keeps the
 * builder default.
 */
package org.jaltetor.demo.callbacks.socket

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

object HttpClientFactory {
    fun create(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.readTimeout(10L, TimeUnit.SECONDS)
        return builder.build()
    }
}
