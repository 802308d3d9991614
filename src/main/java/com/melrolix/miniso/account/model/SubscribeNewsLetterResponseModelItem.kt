/*
 * Carries a nullable integer status and message text, both null unless supplied.
 */
package com.melrolix.miniso.account.model

data class SubscribeNewsLetterResponseModelItem(

	val status: Int? = null,

	val message: String? = null
)
