package com.vellara.app.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TelemetryTrafficDto(
    val uid: Int,
    @Json(name = "package") val packageName: String,
    @Json(name = "rx_bytes") val rxBytes: Long,
    @Json(name = "tx_bytes") val txBytes: Long,
)
