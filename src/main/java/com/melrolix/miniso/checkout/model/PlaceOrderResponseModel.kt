/*
 * Holds order responses in a list that behaves as a plain ArrayList.
 */
package com.melrolix.miniso.checkout.model

import java.util.ArrayList

/**
 * Every override below only calls super, so lookup and removal compare elements with the data
 * class equals, and ArrayList rules still apply.
 */
class PlaceOrderResponseModel : ArrayList<PlaceOrderResponseDataModel>() {
    override fun contains(element: PlaceOrderResponseDataModel): Boolean {
        return super.contains(element)
    }
    override fun indexOf(element: PlaceOrderResponseDataModel): Int {
        return super.indexOf(element)
    }
    override fun lastIndexOf(element: PlaceOrderResponseDataModel): Int {
        return super.lastIndexOf(element)
    }
    override fun remove(element: PlaceOrderResponseDataModel): Boolean {
        return super.remove(element)
    }
    /**
     * An index outside 0 until size throws.
     */
    override fun removeAt(index: Int): PlaceOrderResponseDataModel {
        return super.removeAt(index)
    }
    override val size: Int
        get() = super.size

}
