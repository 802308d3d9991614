/*
 * One response entry: nullable status, message and a list of option data.
 */
package com.melrolix.miniso.product_detail.model

import java.util.ArrayList

data class ConfigurationOptionResponseModelItem(
    val status: Int? = null,
    val message: String? = null,
    val data: ArrayList<ConfigurationOptionDataModel>? = null,
)
