package com.melrolix.miniso.orderlisting.model

/**
 * Body of the order listing call.
 */
data class OrderListingRequestModel(
    val customer: CustomerIdModel? = null
)
