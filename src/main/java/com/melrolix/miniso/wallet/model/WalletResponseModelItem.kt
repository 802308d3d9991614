/*
 * One response entry: a status, a message and optional wallet data.
 */
package com.melrolix.miniso.wallet.model

import java.io.Serializable

data class WalletResponseModelItem(
    val data: WalletDataModel? = null,
    val message: String? = null,
    val status: Int? = null
) : Serializable
