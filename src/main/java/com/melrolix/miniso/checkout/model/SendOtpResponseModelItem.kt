/*
 * One OTP send result; status, message and otp default to null.
 */
package com.melrolix.miniso.checkout.model

data class SendOtpResponseModelItem(
    val status: Int? = null,
    val message: String? = null,
    val otp: Int? = null
)
