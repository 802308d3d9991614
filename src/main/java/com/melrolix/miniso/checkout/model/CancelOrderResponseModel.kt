/*
 * Result of cancelling an order; message and status may be null.
 */
package com.melrolix.miniso.checkout.model

data class CancelOrderResponseModel(
        val message: String?,
        val status: Int?
)
