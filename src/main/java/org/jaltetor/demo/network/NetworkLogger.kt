/*
 * Sends each OkHttp logging line to Timber at debug level under the NetworkInterceptor tag.
 */
package org.jaltetor.demo.network

import okhttp3.logging.HttpLoggingInterceptor

class NetworkLogger: HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        timber.log.Timber.tag("NetworkInterceptor").d("Message: $message")
    }
}
