/*
 * Carries an email and password pair for a login request.
 */
package org.jaltetor.demo.rests.models

data class LoginRequest(
    val email: String,
    val password: String,
)
