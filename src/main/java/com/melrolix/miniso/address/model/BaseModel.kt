package com.melrolix.miniso.address.model

import java.io.Serializable

/**
 * A place found by the address search or the map: the search fills name, address and placeID,
 * the map fills the rest and hands the model back to the add-address screens.
 */
data class BaseModel(
    var name: String? = null,
    var address: String? = null,
    var placeID: String? = null,
    var latitude: String? = null,
    var longitude: String? = null,
    var governorate: String? = null,
    var area: String? = null,
    var street: String? = null,
    var block_no: String? = null,
    var building: String? = null,
    var apartment: String? = null,
    var floor: String? = null,
    var country: String? = null,
    var countryCode: String? = null,
    var postalcode: String? = null
) : Serializable
