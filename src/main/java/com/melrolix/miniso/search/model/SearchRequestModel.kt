package com.melrolix.miniso.search.model

/**
 * Body of searchApi: a typed query, or a scanned barcode with an empty query.
 */
data class SearchRequestModel(
    val query: String? = null,
    val barcode: String? = null
)
