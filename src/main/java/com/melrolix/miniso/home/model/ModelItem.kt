/*
 * Groups several ItemDataModel lists, two ProductItemModel lists and status, message, email and
 * phone values into one data class.
 */
package com.melrolix.miniso.home.model

/**
 * Each property defaults to null, so any may be absent.
 */
data class ModelItem(
    val featured_categories: ArrayList<ItemDataModel>? = null,
    val series_banners: ArrayList<ItemDataModel>? = null,
    val popular_products: ArrayList<ProductItemModel>? = null,
    val middle_banner_2: ArrayList<ItemDataModel>? = null,
    val middle_banner_1: ArrayList<ItemDataModel>? = null,
    val message: String? = null,
    val sliders: ArrayList<ItemDataModel>? = null,
    val new_in_store: ArrayList<ProductItemModel>? = null,
    val status: Int? = null,
    val email: String? = null,
    val phone: String? = null
)
