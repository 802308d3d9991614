/*
 * Callback that receives a category click as a type, which may be null, and a position.
 */
package com.melrolix.miniso.shops.interfaces

interface ShopsCategoryInterface {
    fun onCategoryClickEvent(type: String?, position: Int)
}
