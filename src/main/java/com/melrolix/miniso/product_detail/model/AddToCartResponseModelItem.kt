/*
 * One add-to-cart result: status code, message and totals, all nullable.
 */
package com.melrolix.miniso.product_detail.model

data class AddToCartResponseModelItem(
    val status: Int? = null,
    val message: String? = null,
    val totals: AddToCartTotalsModel? = null
)
