/*
 * Wallet payload: a nullable balance, untyped gift card entries and a transaction list.
 */
package com.melrolix.miniso.wallet.model

import java.io.Serializable
import java.util.ArrayList

data class WalletDataModel(
    val balance: Double? = null,
    val giftCardLists: List<Any>? = null,
    val transactions: ArrayList<Transaction>? = null
) : Serializable
