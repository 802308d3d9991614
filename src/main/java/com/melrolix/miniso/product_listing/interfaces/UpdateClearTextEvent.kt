/*
 * Being a fun interface, a lambda can implement onFilterItemClicked directly.
 */
package com.melrolix.miniso.product_listing.interfaces

fun interface UpdateClearTextEvent {
    fun onFilterItemClicked(view: String, isSelectedItem: Boolean)
}
