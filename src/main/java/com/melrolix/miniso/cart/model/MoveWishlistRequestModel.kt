/*
 * Groups cart item, customer and product IDs, each nullable and defaulting to null.
 */
package com.melrolix.miniso.cart.model

data class MoveWishlistRequestModel(
    val cart_item_id: String? = null,
    val customer_id: String? = null,
    val product_id: String? = null
)
