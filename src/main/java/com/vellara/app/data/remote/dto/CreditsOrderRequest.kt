/*
 * Credits order request body; quantity defaults to 1 when left out.
 */
package com.vellara.app.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreditsOrderRequest(
    @Json(name = "device_id") val deviceId: String,
    val quantity: Int = 1,
    val provider: String,
)
