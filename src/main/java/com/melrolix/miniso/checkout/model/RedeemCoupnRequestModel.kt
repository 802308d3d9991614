/*
 * Pairs a quote id with a coupon code; neither may be null.
 */
package com.melrolix.miniso.checkout.model

data class RedeemCoupnRequestModel(
    val quote_id : String,
    val coupon_code : String
)
