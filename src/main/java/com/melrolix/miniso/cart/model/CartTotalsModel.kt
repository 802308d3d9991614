/*
 * Holds cart totals, all nullable and null by default; subtotal_with_discount is a Double, while
 * the other amounts are Strings.
 */
package com.melrolix.miniso.cart.model

import java.io.Serializable

data class CartTotalsModel(
    val total: String? = null,
    val sub_total: String? = null,
    val subtotal_with_discount: Double? = null,
    val shipping_amount: String? = null,
    val tax: String? = null
) : Serializable
