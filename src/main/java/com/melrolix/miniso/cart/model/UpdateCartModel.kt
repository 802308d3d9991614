/*
 * Holds product, customer and quantity as nullable strings; UpdateCartRequestModel nests it under
 * cart.
 */
package com.melrolix.miniso.cart.model

data class UpdateCartModel(
    val product_id: String? = null,
    val customer_id: String? = null,
    val qty: String? = null
)
