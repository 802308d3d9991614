/*
 * A named ArrayList of WishListResponseModelItem, so it iterates and indexes like any list.
 */
package com.melrolix.miniso.wishlist.model

class WishListResponseModel : ArrayList<WishListResponseModelItem>()
