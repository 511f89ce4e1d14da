/*
 * Holds a single token string as its only field.
 */
package org.jaltetor.demo.rests.models

data class LoginSmsRequest (
    val token:String
)
