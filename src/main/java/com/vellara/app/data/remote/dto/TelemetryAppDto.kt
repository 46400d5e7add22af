package com.vellara.app.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TelemetryAppDto(
    @Json(name = "package") val packageName: String,
    @Json(name = "is_system") val isSystem: Boolean,
)
