/*
 * Body of the login request: the user's email and password, plus details of the device.
 */
package com.melrolix.miniso.login.model

import com.melrolix.miniso.register.model.DeviceModel

data class LoginRequestModel(
    val email: String? = null,
    val password: String? = null,
    val device_details: DeviceModel? = null
)
