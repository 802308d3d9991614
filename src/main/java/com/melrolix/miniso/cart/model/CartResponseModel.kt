/*
 * Gives the cart response its own named type, which is simply an ArrayList of
 * CartResponseModelItem.
 */
package com.melrolix.miniso.cart.model

import java.util.ArrayList

/**
 * Each override below only calls the ArrayList version, so lookup, size and removal behave exactly
 * as in a plain ArrayList.
 */
class CartResponseModel: ArrayList<CartResponseModelItem>(){
    override fun contains(element: CartResponseModelItem): Boolean {
        return super.contains(element)
    }

    override val size: Int
        get() = super.size

    override fun indexOf(element: CartResponseModelItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: CartResponseModelItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: CartResponseModelItem): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): CartResponseModelItem {
        return super.removeAt(index)
    }
}
