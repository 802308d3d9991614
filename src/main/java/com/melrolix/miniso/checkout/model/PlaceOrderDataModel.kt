/*
 * Holds the outcome of placing an order: its id, date, status, and payment, success and failure
 * URLs, plus optional OTP details.
 */
package com.melrolix.miniso.checkout.model

import java.io.Serializable

data class PlaceOrderDataModel(
    val failure_url: String?,
    val order_date: String?,
    val order_id: String?,
    val payment_url: String?,
    val status: String?,
    val success_url: String?,
    val otp_sent: Boolean? = null,
    val otp: String? = null,
    val telephone: String? = null,
    val phone_code: String? = null
) : Serializable
