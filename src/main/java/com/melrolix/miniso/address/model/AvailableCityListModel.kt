/*
 * Names one city by id and name, with its nullable list of blocks.
 */
package com.melrolix.miniso.address.model

import java.io.Serializable

data class AvailableCityListModel(
    val blocks: ArrayList<AvailableBlockListModel>?,
    val id: String?,
    val name: String?
): Serializable
