/*
 * Describes a governorate by id and name with its cities, each of which holds blocks; all fields
 * default to null.
 */
package com.melrolix.miniso.address.model

data class GovernorateModel(
    val id: String?=null,
    val name: String?=null,
    val cities : ArrayList<CitiesModel>? = null
)
