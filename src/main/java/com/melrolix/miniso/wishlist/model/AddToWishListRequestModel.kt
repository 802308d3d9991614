/*
 * Holds a customer id and product id, each nullable and defaulting to null.
 */
package com.melrolix.miniso.wishlist.model

data class AddToWishListRequestModel(
    val customer_id: Int? = null,
    val product_id: Int? = null
)
