/*
 * Describes one entry by image URL, name, ids and target, each nullable.
 */
package com.melrolix.miniso.home.model

data class ItemDataModel(
    val image_url: String? = null,
    val name: String? = null,
    val target_id: String? = null,
    val id: String? = null,
    val target: String? = null
)
