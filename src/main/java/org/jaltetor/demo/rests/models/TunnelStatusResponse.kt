/*
 * Reports a tunnel's state, domain and ports, with Gson reading source_port into sourcePort.
 */
package org.jaltetor.demo.rests.models

import com.google.gson.annotations.SerializedName

data class TunnelStatusResponse(
    @SerializedName("source_port") val sourcePort: Int,
    val port: Int,
    val state: String,
    val domain: String,
)
