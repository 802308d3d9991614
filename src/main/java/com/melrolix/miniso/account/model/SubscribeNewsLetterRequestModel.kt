/*
 * Data holder with one nullable email, null when not given.
 */
package com.melrolix.miniso.account.model

data class SubscribeNewsLetterRequestModel(
    val email: String? = null
)
