/*
 * Request body pairing a quote with the wallet credit to apply, both strings.
 */
package com.melrolix.miniso.checkout.model

data class ApplyWalletRequestModel(
        val quote_id : String,
        val credit : String
)
