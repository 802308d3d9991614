/*
 * Callback passing an event type string and a position to its implementer.
 */
package com.melrolix.miniso.product_detail.interfaces

interface SimilarProductInterface {
    fun onProductClickEvent(type: String, position: Int)
}
