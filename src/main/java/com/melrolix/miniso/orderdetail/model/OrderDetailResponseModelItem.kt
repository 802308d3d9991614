package com.melrolix.miniso.orderdetail.model

/**
 * status 200 carries the order in data; any other status a message.
 */
data class OrderDetailResponseModelItem(
    val status: Int? = null,
    val message: String? = null,
    val data: OrderDetailDataModel? = null
)
