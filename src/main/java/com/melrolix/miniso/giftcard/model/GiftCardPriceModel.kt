/*
 * One gift card price, with the amount kept as a string.
 */
package com.melrolix.miniso.giftcard.model

data class GiftCardPriceModel(
    val amount: String? = null
)
