package com.melrolix.miniso.home.interfaces

/**
 * type is "openProduct", "addWishList" or "removeWishList"; from is "popular" or "new".
 */
interface OnHomeItemClick {
    fun onItemClick(type: String, from: String, position: Int)
}
