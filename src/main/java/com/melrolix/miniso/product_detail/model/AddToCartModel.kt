package com.melrolix.miniso.product_detail.model

/**
 * Values may be comma lists ("a, b") when a guest cart is sent at login. gift_card_details is
 * the gift card JSON text and is left out for products.
 */
data class AddToCartModel(
    val product_id: String? = null,
    val customer_id: String? = null,
    val qty: String? = null,
    val parent_id: String? = null,
    val gift_card_details: String? = null
)
