package com.melrolix.miniso.orderlisting.model

/**
 * One order of the listing; status is the store's code, e.g. "processing".
 */
data class OrderListingDataItemModel(
    val order_id: String? = null,
    val created_at: String? = null,
    val status: String? = null,
    val items: ArrayList<OrderListingItemsItemModel>? = null
)
