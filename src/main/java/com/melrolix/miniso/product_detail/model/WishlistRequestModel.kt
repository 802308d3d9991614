package com.melrolix.miniso.product_detail.model

import com.melrolix.miniso.wishlist.model.AddToWishListRequestModel

/**
 * The add-to-wishlist request is wishlist.model.AddToWishListRequestModel(customer_id, product_id).
 */
typealias WishlistRequestModel = AddToWishListRequestModel
