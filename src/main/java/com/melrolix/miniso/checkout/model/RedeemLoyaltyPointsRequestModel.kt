/*
 * Pairs a quote id with a points amount, carried as a String.
 */
package com.melrolix.miniso.checkout.model

data class RedeemLoyaltyPointsRequestModel(
    val quote_id : String,
    val points : String
)
