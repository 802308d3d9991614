package com.melrolix.miniso.orderdetail.model

/**
 * The reply of the order detail call; only element 0 is read.
 */
class OrderDetailResponseModel : ArrayList<OrderDetailResponseModelItem>()
