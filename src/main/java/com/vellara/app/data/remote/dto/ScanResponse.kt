package com.vellara.app.data.remote.dto

import com.squareup.moshi.Json

/**
 * requiresExtraHash names the packages whose APK digest the backend needs in a second pass.
 */
data class ScanResponse(
    val status: String,
    @Json(name = "threats_found") val threatsFound: Int? = null,
    @Json(name = "warnings_found") val warningsFound: Int? = null,
    @Json(name = "threats_neutralized") val threatsNeutralized: Int? = null,
    val cleanable: Boolean? = null,
    @Json(name = "root_method_known") val rootMethodKnown: Boolean? = null,
    @Json(name = "model_researched") val modelResearched: Boolean? = null,
    @Json(name = "requires_extra_hash") val requiresExtraHash: List<String>? = null,
)
