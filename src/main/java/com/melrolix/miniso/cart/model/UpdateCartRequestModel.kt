/*
 * Wraps a single UpdateCartModel under a cart field, which defaults to null.
 */
package com.melrolix.miniso.cart.model

data class UpdateCartRequestModel(
    val cart : UpdateCartModel? = null
)
