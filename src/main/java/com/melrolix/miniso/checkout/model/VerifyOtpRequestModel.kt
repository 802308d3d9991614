package com.melrolix.miniso.checkout.model

/**
 * The four digits typed for a cash-on-delivery order.
 */
data class VerifyOtpRequestModel(
    val order_id: String? = null,
    val otp: String? = null
)
