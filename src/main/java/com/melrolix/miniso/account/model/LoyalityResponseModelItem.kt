/*
 * Pairs a LoyalityPoints payload with a message and an integer status, each nullable and null by
 * default.
 */
package com.melrolix.miniso.account.model

data class LoyalityResponseModelItem(

	val data: LoyalityPoints? = null,

	val message: String? = null,

	val status: Int? = null
)
