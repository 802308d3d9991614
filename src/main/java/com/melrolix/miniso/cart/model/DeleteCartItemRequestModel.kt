/*
 * Names a cart item and its customer; both IDs are required, non-null strings.
 */
package com.melrolix.miniso.cart.model

data class DeleteCartItemRequestModel(
    val cart_item_id: String,
    val customer_id: String
)
