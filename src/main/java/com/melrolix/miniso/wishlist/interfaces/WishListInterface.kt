package com.melrolix.miniso.wishlist.interfaces

import com.melrolix.miniso.wishlist.model.WishListResponseModel

/**
 * Global.addWishList and Global.removeWishList answer through onAddSuccess, onRemoveSuccess and
 * onFail; the wishlist rows report taps through onProductClickEvent.
 */
interface WishListInterface {
    fun onFail(error: Throwable)
    fun onAddSuccess(result: WishListResponseModel)
    fun onRemoveSuccess(result: WishListResponseModel)
    fun onProductClickEvent(type: String, position: Int)
}
