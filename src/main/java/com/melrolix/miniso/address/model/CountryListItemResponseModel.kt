/*
 * Describes one country by id, English and locale names, and two- and three-letter abbreviations,
 * and nests its regions, whose cities sit one level further down. All fields are nullable but have
 * no defaults, so every value must be given when building one.
 */
package com.melrolix.miniso.address.model

import java.io.Serializable

data class CountryListItemResponseModel(
    val available_regions: ArrayList<AvailableRegionListModel>?,
    val full_name_english: String?,
    val full_name_locale: String?,
    val id: String?,
    val three_letter_abbreviation: String?,
    val two_letter_abbreviation: String?
) : Serializable
