/*
 * Describes one region by code, id and name, with its nested cities. Every field is nullable, and
 * Serializable lets instances go through Java serialization.
 */
package com.melrolix.miniso.address.model

import java.io.Serializable

data class AvailableRegionListModel(
    val cities: ArrayList<AvailableCityListModel>?,
    val code: String?,
    val id: String?,
    val name: String?
) : Serializable
