package com.melrolix.miniso.orderdetail.model

import java.io.Serializable

/**
 * Amounts of an order, as strings.
 */
data class OrderDetailTotalsModel(
    val subtotal: String? = null,
    val shipping_amount: String? = null,
    val cod_price: String? = null,
    val discount_amount: String? = null,
    val used_points: String? = null,
    val reward_discount: String? = null,
    val gift_credit_used: String? = null,
    val grand_total: String? = null
) : Serializable
