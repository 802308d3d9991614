/*
 * Holds a block's id and name, the innermost level of the address tree; both default to null.
 */
package com.melrolix.miniso.address.model

data class BlockModel(
    val id: String? = null,
    val name: String? = null
)
