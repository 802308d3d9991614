/*
 * Pairs an integer status and a message with a list of wishlist entries.
 */
package com.melrolix.miniso.wishlist.model

data class WishListResponseModelItem(
    val data: List<WishListDataModel>,
    val message: String,
    val status: Int
)
