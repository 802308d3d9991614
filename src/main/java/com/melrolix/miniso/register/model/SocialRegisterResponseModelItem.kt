/*
 * Holds one social registration response: an optional status code, message and registration data.
 */
package com.melrolix.miniso.register.model

data class SocialRegisterResponseModelItem(
	val status: Int? = null,
	val message: String? = null,
	val data: RegisterDataModel? = null
)
