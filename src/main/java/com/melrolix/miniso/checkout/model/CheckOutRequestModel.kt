/*
 * Checkout request carrying payment method, shipping address, customer and gateway strings.
 */
package com.melrolix.miniso.checkout.model

data class CheckOutRequestModel(
        val paymentMethod: String,
        val shipping_address_id: String,
        val customer_id: String,
        val gateway: String
)
