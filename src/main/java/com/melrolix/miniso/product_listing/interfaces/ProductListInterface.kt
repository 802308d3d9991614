/*
 * Callback that reports an event, named by type, at a list position.
 */
package com.melrolix.miniso.product_listing.interfaces

interface ProductListInterface {
    fun onProductClickEvent(type: String, position: Int)
}
