/*
 * Callback that receives a sub-subcategory click as a type string and a position.
 */
package com.melrolix.miniso.subsubcategory.interfaces

interface ShopSubSubCategoryInterface {
    fun onSubSubCategoryClickEvent(type: String, position: Int)
}
