/*
 * Pairs a status and a message with a nullable list of SearchDataModel results.
 */
package com.melrolix.miniso.search.model

data class SearchResponseModelItem(
    val status: Int? = null,
    val message: String? = null,
    val data: List<SearchDataModel>? = null
)
