package com.melrolix.miniso.orderdetail.model

import java.io.Serializable

/**
 * What the payment gateway reported for an order paid online.
 */
data class PaymentDetailModel(
    val result: String? = null,
    val payment_id: String? = null,
    val tranid: String? = null,
    val track_id: String? = null,
    val ref: String? = null
) : Serializable
