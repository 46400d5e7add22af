package com.vellara.app.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TelemetryRequest(
    @Json(name = "device_id") val deviceId: String,
    @Json(name = "collected_at") val collectedAt: String,
    val apps: List<TelemetryAppDto>,
    val traffic: List<TelemetryTrafficDto>,
)
