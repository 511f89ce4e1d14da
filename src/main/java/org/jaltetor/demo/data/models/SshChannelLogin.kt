/*
 * Holds the user, host, port and password of an SSH login, each optional.
 */
package org.jaltetor.demo.data.models

data class SshChannelLogin(
        val user: String = "",
        val host: String = "",
        val port: Int = 0,
        val password: String = ""
)
