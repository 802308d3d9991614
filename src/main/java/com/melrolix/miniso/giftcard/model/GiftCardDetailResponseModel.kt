/*
 * Gift card detail response as a plain list of items, each with its own status and data.
 */
package com.melrolix.miniso.giftcard.model

class GiftCardDetailResponseModel : ArrayList<GiftCardDetailResponseModelItem>()
