package com.melrolix.miniso.address.interfaces

import com.melrolix.miniso.address.model.AvailableCityListModel

/**
 * A governorate picked from the list, with its cities.
 */
interface CountrySelectionHandler {
    fun onCountrySelected(strSelectedID: String?, strSelectedName: String?, arryCities: ArrayList<AvailableCityListModel>?)
}
