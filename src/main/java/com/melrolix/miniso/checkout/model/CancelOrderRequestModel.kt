package com.melrolix.miniso.checkout.model

/**
 * Body of the cancel and revert order calls.
 */
data class CancelOrderRequestModel(
    val customer_id: String? = null,
    val order_id: String? = null
)
