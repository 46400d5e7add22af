/*
 * Carries a device's id, secret, manufacturer, model and Android version as JSON with snake_case
 * keys. Every field is a non-null String.
 */
package com.vellara.app.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProvisionRequest(
    @Json(name = "device_id") val deviceId: String,
    @Json(name = "device_secret") val deviceSecret: String,
    val manufacturer: String,
    val model: String,
    @Json(name = "android_version") val androidVersion: String,
)
