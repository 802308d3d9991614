/*
 * Holds the same RegisterResponseModelItem type as RegisterResponseModel; each override calls the
 * ArrayList version, so behavior is unchanged.
 */
package com.melrolix.miniso.register.model

class SocialRegisterResponseModel : ArrayList<RegisterResponseModelItem>(){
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
     * Returns false and changes nothing when no element is equal.
     */
    override fun remove(element: RegisterResponseModelItem): Boolean {
        return super.remove(element)
    }

    /**
     * Shifts later elements down by one and returns the removed item.
     */
    override fun removeAt(index: Int): RegisterResponseModelItem {
        return super.removeAt(index)
    }

    override val size: Int
        get() = super.size
}
