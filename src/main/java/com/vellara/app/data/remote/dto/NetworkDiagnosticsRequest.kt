/*
 * Bundles a device id, a collection time string and the list of connections into one JSON body
 * with snake_case keys.
 */
package com.vellara.app.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NetworkDiagnosticsRequest(
    @Json(name = "device_id") val deviceId: String,
    @Json(name = "collected_at") val collectedAt: String,
    val connections: List<NetworkConnectionDto>,
)
