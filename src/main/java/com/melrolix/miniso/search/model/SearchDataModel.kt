/*
 * Holds one search entry, with each field nullable and null by default.
 */
package com.melrolix.miniso.search.model

data class SearchDataModel(
    val id: String? = null,
    val name: String? = null,
    val product_total: String? = null,
    val type: String? = null,
    val image: String? = null
)
