package com.melrolix.miniso.cart.model

/**
 * The reply of the stock check, coupon, wallet, loyalty and gift-card calls; only element 0 is
 * read.
 */
class CheckItemStockResponseModel : ArrayList<CheckItemStockResponseModelItem>()
