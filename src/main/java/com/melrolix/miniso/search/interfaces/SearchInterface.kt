/*
 * Callback that receives a search click as a type string and a position.
 */
package com.melrolix.miniso.search.interfaces

interface SearchInterface {
    fun onSearchClick(type: String, position: Int)
}
