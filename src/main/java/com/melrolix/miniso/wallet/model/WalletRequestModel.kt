/*
 * Carries only the customer id whose wallet is being requested.
 */
package com.melrolix.miniso.wallet.model

data class WalletRequestModel(
    val customer_id: Int
)
