package com.melrolix.miniso.orderlisting.model

/**
 * The reply of the order listing call; only element 0 is read.
 */
class OrderListingResponseModel : ArrayList<OrderListingResponseModelItem>()
