package com.melrolix.miniso.cart.model

/**
 * status 200 carries the quote in data; any other status a message.
 */
data class CheckItemStockResponseModelItem(
    val status: Int? = null,
    val message: String? = null,
    val data: CheckItemStockDataModel? = null
)
