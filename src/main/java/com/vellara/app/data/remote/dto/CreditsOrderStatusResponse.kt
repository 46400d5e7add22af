/*
 * Credits order status reply: status is required, while order status and credit count may be null.
 */
package com.vellara.app.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreditsOrderStatusResponse(
    val status: String,
    @Json(name = "order_status") val orderStatus: String?,
    @Json(name = "credits_available") val creditsAvailable: Int?,
)
