/*
 * Request body wrapping one AddToCartModel in its cart property.
 */
package com.melrolix.miniso.product_detail.model

data class AddToCartRequestModel(
    val cart: AddToCartModel? = null
)
