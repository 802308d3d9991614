package com.melrolix.miniso.orderlisting.interfaces

/**
 * An order row tapped; type is "orderdetail".
 */
interface OrderListingInterface {
    fun onOrderClick(type: String, position: Int)
}
