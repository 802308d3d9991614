/*
 * Holds a points balance as nullable text, which stays null unless supplied.
 */
package com.melrolix.miniso.account.model

data class LoyalityPoints(

	val balance: String? = null
)
