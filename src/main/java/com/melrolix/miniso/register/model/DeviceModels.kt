/*
 * Same five required strings as DeviceModel, also compared by reference only.
 */
package com.melrolix.miniso.register.model

class DeviceModels (

	val device_token : String,
	val device_type : String,
	val device_model : String,
	val app_version : String,
	val os_version : String
)
