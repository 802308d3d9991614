package com.melrolix.miniso.checkout.model

/**
 * Asks for a new OTP for a cash-on-delivery order, to the given phone.
 */
data class SendOtpRequestModel(
    val order_id: String? = null,
    val telephone: String? = null,
    val phone_code: String? = null
)
