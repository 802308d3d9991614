/*
 * Pairs a customer id with a voucher string for gift redemption.
 */
package com.melrolix.miniso.wallet.model

data class RedeemGiftRequestModel(
    val customer_id: Int,
    val voucher: String
)
