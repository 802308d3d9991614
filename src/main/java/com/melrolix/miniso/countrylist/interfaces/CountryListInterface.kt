/*
 * Reports a tap on a list row by its position and type.
 */
package com.melrolix.miniso.countrylist.interfaces

interface CountryListInterface {
    fun onClick(position: Int, type: String)
}
