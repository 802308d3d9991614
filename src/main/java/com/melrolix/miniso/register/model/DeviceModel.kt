/*
 * Holds five required, immutable strings; as a plain class, equality compares references.
 */
package com.melrolix.miniso.register.model

class DeviceModel(
    val device_token: String,
    val device_type: String,
    val device_model: String,
    val app_version: String,
    val os_version: String
)
