/*
 * Holds RegisterResponseModelItem entries; every override forwards to ArrayList, so it behaves as
 * a plain ArrayList.
 */
package com.melrolix.miniso.register.model

class RegisterResponseModel : ArrayList<RegisterResponseModelItem>(){
    override fun contains(element: RegisterResponseModelItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: RegisterResponseModelItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: RegisterResponseModelItem): Int {
        return super.lastIndexOf(element)
    }

    /**
     * Removes only the first element equal to the argument and returns true if one was found.
     */
    override fun remove(element: RegisterResponseModelItem): Boolean {
        return super.remove(element)
    }

    /**
     * Throws IndexOutOfBoundsException unless index is in 0 until size.
     */
    override fun removeAt(index: Int): RegisterResponseModelItem {
        return super.removeAt(index)
    }

    override val size: Int
        get() = super.size
}
