/*
 * Pairs a customer id with an order id; both are required non-null strings.
 */
package com.melrolix.miniso.orderdetail.model

data class OrderDetailRequestModel (
    val customer_id : String,
    val order_id : String
)
