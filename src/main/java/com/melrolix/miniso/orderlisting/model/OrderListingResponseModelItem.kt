package com.melrolix.miniso.orderlisting.model

/**
 * status 200 carries the customer's orders in data; any other status a message.
 */
data class OrderListingResponseModelItem(
    val status: Int? = null,
    val message: String? = null,
    val data: ArrayList<OrderListingDataItemModel>? = null
)
