package com.vellara.app.data.remote.dto

import com.squareup.moshi.Json

data class RootReportRequest(
    @Json(name = "device_id") val deviceId: String,
    val method: String,
    val port: Int?,
    val ok: Boolean,
)
