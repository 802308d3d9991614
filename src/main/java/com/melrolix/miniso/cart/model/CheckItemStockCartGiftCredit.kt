/*
 * Holds gift credit balances as nullable Strings that default to null, so a partial or empty
 * response still constructs.
 */
package com.melrolix.miniso.cart.model

import java.io.Serializable

data class CheckItemStockCartGiftCredit(
    val gift_credit_total_balance: String? = null,
    val gift_credit_balance: String? = null,
    val usable_gift_credit: String? = null
) : Serializable
