/*
 * One entry of the gift card detail list: a status code, a message and the card data, each
 * nullable.
 */
package com.melrolix.miniso.giftcard.model

data class GiftCardDetailResponseModelItem(
    val status: Int? = null,
    val message: String? = null,
    val data: GiftCardDataModel? = null
)
