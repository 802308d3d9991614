package com.melrolix.miniso.cart.model

/**
 * Body of the stock check that opens the review step; checkout sends the chosen address id in
 * both address fields.
 */
data class CheckItemStockRequestModel(
    val customer_id: Int? = null,
    val shipping_address_id: String? = null,
    val billing_address_id: String? = null
)
