/*
 * Nullable cart totals, all defaulting to null; tax alone is typed as String.
 */
package com.melrolix.miniso.product_detail.model

data class AddToCartTotalsModel(
    val total: Double? = null,
    val sub_total: Double? = null,
    val subtotal_with_discount: Double? = null,
    val shipping_amount: Double? = null,
    val tax: String? = null,
)
