/*
 * Credits order reply; status is required, and every other field may be null or missing from the
 * JSON.
 */
package com.vellara.app.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreditsOrderResponse(
    val status: String,
    @Json(name = "order_id") val orderId: String?,
    @Json(name = "qr_payload") val qrPayload: String?,
    val amount: Int?,
    val currency: String?,
    @Json(name = "expires_at") val expiresAt: String?,
)
