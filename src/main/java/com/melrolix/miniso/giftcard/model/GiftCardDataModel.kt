/*
 * A gift card's id and its price entries, both nullable when the response omits them.
 */
package com.melrolix.miniso.giftcard.model

data class GiftCardDataModel(
    val id: String? = null,
    val prices: List<GiftCardPriceModel?>? = null
)
