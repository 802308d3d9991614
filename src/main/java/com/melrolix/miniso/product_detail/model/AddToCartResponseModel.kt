/*
 * Response that is itself a list of AddToCartResponseModelItem entries.
 */
package com.melrolix.miniso.product_detail.model

class AddToCartResponseModel : ArrayList<AddToCartResponseModelItem>()
