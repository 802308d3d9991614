/*
 * Request body pairing a numeric customer id with a wishlist item id as text.
 */
package com.melrolix.miniso.product_detail.model

data class RemoveWishlistRequestModel(
    val customer_id: Int? = null,
    val wishlist_item_id: String? = null
)
