/*
 * Callback that receives a subcategory click as a type string and a position.
 */
package com.melrolix.miniso.subcategories.interfaces

interface ShopSubCategoryInterface {
    fun onSubCategoryClickEvent(type: String, position: Int)
}
