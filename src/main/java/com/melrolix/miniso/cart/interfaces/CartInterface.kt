/*
 * Rows report an action name, their position and a quantity string.
 */
package com.melrolix.miniso.cart.interfaces

interface CartInterface {
    fun onCartClickEvent(type: String, position: Int, value: String)
}
