/*
 * Describes a city by id and name, holding its blocks; every field may be null and defaults to
 * null.
 */
package com.melrolix.miniso.address.model

data class CitiesModel(
    val id: String? = null,
    val name: String? = null,
    val block : ArrayList<BlockModel>? = null
)
