/*
 * Request body that sends a device id under the key device_id, together with a list of per-action
 * results.
 */
package com.vellara.app.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HardenResultRequest(
    @Json(name = "device_id") val deviceId: String,
    val results: List<HardenResultActionDto>,
)
