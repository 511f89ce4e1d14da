/*
 * Holds the email, url and token of a Pixla login; each may be omitted.
 */
package org.jaltetor.demo.data.models

data class PixlaLogin(
        val email: String = "",
        val url: String = "",
        val token: String = ""
)
