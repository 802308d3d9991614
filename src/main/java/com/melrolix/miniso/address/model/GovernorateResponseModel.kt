/*
 * Gives a list of governorates its own class; it adds nothing to ArrayList behaviour.
 */
package com.melrolix.miniso.address.model

class GovernorateResponseModel : ArrayList<GovernorateModel>()
