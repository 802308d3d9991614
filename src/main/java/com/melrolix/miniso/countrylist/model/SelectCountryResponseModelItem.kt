/*
 * Describes one response entry that pairs a country list with a message and a numeric status.
 */
package com.melrolix.miniso.countrylist.model

data class SelectCountryResponseModelItem(
    val data: List<CountryModel>,
    val message: String,
    val status: Int
)
