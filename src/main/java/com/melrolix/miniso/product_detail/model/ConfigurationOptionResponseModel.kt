/*
 * A list type of response items; every override only forwards to ArrayList, so it acts as a plain
 * ArrayList.
 */
package com.melrolix.miniso.product_detail.model

import java.util.ArrayList

class ConfigurationOptionResponseModel : ArrayList<ConfigurationOptionResponseModelItem>(){
    override fun contains(element: ConfigurationOptionResponseModelItem): Boolean {
        return super.contains(element)
    }

    /**
     * Reads ArrayList's own count, so it matches the stored items.
     */
    override val size: Int
        get() = super.size

    override fun indexOf(element: ConfigurationOptionResponseModelItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: ConfigurationOptionResponseModelItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: ConfigurationOptionResponseModelItem): Boolean {
        return super.remove(element)
    }

    /**
     * Returns the removed item and throws for an index outside 0 until size.
     */
    override fun removeAt(index: Int): ConfigurationOptionResponseModelItem {
        return super.removeAt(index)
    }
}
