/*
 * Auth reply: status is required, while the session token, account type and available credits may
 * be null.
 */
package com.vellara.app.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AuthResponse(
    val status: String,
    @Json(name = "session_token") val sessionToken: String?,
    @Json(name = "account_type") val accountType: String?,
    @Json(name = "credits_available") val creditsAvailable: Int?,
)
