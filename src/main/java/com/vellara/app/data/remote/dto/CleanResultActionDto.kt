package com.vellara.app.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * isSystem and mode default to null when their keys are absent.
 */
@JsonClass(generateAdapter = true)
data class CleanResultActionDto(
    @Json(name = "package") val packageName: String,
    val action: String,
    @Json(name = "exit_code") val exitCode: Int?,
    val ok: Boolean,
    @Json(name = "is_system") val isSystem: Boolean? = null,
    val mode: String? = null,
)
