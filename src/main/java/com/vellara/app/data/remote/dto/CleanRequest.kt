package com.vellara.app.data.remote.dto

import com.squareup.moshi.Json

data class CleanRequest(
    @Json(name = "device_id") val deviceId: String,
)
