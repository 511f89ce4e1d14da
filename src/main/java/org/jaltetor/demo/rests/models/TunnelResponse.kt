/*
 * Holds a numeric tunnel id and its status URL, read from status_url.
 */
package org.jaltetor.demo.rests.models

import com.google.gson.annotations.SerializedName

data class TunnelResponse(
    val id: Int,
    @SerializedName("status_url") val statusUrl: String
)
