package com.vellara.app.data.remote.dto

import com.squareup.moshi.Json

data class CleanActionDto(
    @Json(name = "package") val packageName: String,
    val action: String,
    val mode: String? = null,
    @Json(name = "is_system") val isSystem: Boolean? = null,
)
