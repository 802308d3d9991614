/*
 * One login reply entry; status, message and user data may each be null.
 */
package com.melrolix.miniso.login.model

data class LoginResponseModelItem(
    val status: Int? = null,
    val message: String? = null,
    val data: LoginDataModel? = null,
)
