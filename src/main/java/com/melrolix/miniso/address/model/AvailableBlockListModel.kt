/*
 * Names one block by id and name; both may be null.
 */
package com.melrolix.miniso.address.model

import java.io.Serializable

data class AvailableBlockListModel(
    val id: String?,
    val name: String?
): Serializable
