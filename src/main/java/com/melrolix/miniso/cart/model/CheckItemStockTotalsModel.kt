/*
 * Carries a cart's price totals, with each amount kept as a nullable string that defaults to null.
 */
package com.melrolix.miniso.cart.model

import java.io.Serializable

/**
 * Serializable, so instances can go through Java serialization; is_coupon_added is the only
 * numeric field.
 */
data class CheckItemStockTotalsModel(
    val subtotal: String? = null,
    val discount_amount: String? = null,
    val is_coupon_added: Int? = null,
    val coupon_code: String? = null,
    val shipping_amount: String? = null,
    val tax: String? = null,
    val used_points: String? = null,
    val reward_discount: String? = null,
    val gift_credit_used: String? = null,
    val grand_total: String? = null
) : Serializable
