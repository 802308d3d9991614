/*
 * Holds one category node from a category response, with nested children_data forming a tree. All
 * server fields are nullable, and isAllData and parentCategoryName are mutable extras;
 * Serializable lets instances go into a Bundle or Intent extra.
 */
package com.melrolix.miniso.shops.model

import java.io.Serializable

data class CategoryResponseModel(
    val id: Int? = null,
    val parent_id: Int? = null,
    val name: String? = null,
    val is_active: Boolean? = null,
    val position: Int? = null,
    val level: Int? = null,
    val product_count: Int? = null,
    val image: String? = null,
    val banner_image_url: String? = null,
    val thumbnail_image: String? = null,
    val children_data: ArrayList<CategoryResponseModel>? = null,
    var isAllData: Boolean? = false,
    var parentCategoryName: String? = null
) : Serializable {}
