package com.vellara.app.data.remote.dto

import com.squareup.moshi.Json

/**
 * Something the backend only warns about; type "malicious_launcher" offers the launcher card.
 */
data class CleanAlertDto(
    @Json(name = "package") val packageName: String,
    val type: String? = null,
    val risk: String? = null,
    @Json(name = "is_system") val isSystem: Boolean? = null,
    val message: String? = null,
)
