/*
 * Holds the address, name and password of a WebSocket login, each optional.
 */
package org.jaltetor.demo.data.models

data class WebSocketLogin(
        val address: String = "",
        val name: String = "",
        val password: String = ""
)
