/*
 * Holds one country entry, whose dial_code drives both display and selection.
 */
package com.melrolix.miniso.countrylist.model

data class CountryModel(
    val code: String,
    val dial_code: String,
    val id: String,
    val name: String
)
