package com.vellara.app.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Sent as device_id, results and method_used, all three non-null.
 */
@JsonClass(generateAdapter = true)
data class CleanResultRequest(
    @Json(name = "device_id") val deviceId: String,
    val results: List<CleanResultActionDto>,
    @Json(name = "method_used") val methodUsed: String,
)
