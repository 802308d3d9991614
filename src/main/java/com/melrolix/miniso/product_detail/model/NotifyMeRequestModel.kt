/*
 * Pairs a customer id with a product id; each stays null unless given.
 */
package com.melrolix.miniso.product_detail.model

data class NotifyMeRequestModel(
        val customer_id: Int? = null,
        val product_id: String? = null
)
