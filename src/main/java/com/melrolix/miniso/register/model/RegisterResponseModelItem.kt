/*
 * Pairs a nullable status and message with an optional RegisterDataModel.
 */
package com.melrolix.miniso.register.model

data class RegisterResponseModelItem(
    val status: Int? = null,
    val message: String? = null,
    val data: RegisterDataModel? = null
)
