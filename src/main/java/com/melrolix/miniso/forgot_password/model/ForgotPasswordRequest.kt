/*
 * Request body that carries the email address for a forgotten-password request.
 */
package com.melrolix.miniso.forgot_password.model

data class ForgotPasswordRequest(
    val email: String? = null
)
