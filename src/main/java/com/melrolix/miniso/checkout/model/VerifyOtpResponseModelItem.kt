/*
 * One OTP verification result: status and message, both defaulting to null.
 */
package com.melrolix.miniso.checkout.model

data class VerifyOtpResponseModelItem(
    val status: Int? = null,
    val message: String? = null
)
