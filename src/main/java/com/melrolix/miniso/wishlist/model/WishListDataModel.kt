/*
 * One wishlist entry tying a product id to its quantity; the embedded product may be null.
 */
package com.melrolix.miniso.wishlist.model

data class WishListDataModel(
    val added_at: String,
    val description: String,
    val product: Product?,
    val product_id: String,
    val qty: Int,
    val store_id: String,
    val wishlist_id: String,
    val wishlist_item_id: String
)
