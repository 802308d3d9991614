/*
 * Groups several lists of ItemDataModel or ProductItemModel entries with status, message, email
 * and phone values into one record, all of them nullable.
 */
package com.melrolix.miniso.home.model

/**
 * Each property defaults to null, so any subset can be supplied, and callers must null-check every
 * list before iterating it.
 */
data class HomeResponseModelItem(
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
