package com.melrolix.miniso.forgot_password.model

/**
 * Unlike the other responses this one is a single object, as ForgotPasswordBottomSheet reads it.
 */
data class ForgotPasswordResponseModel(
    val status: Int? = null,
    val message: String? = null
)
