/*
 * Describes one installed application in JSON, with keys mapped through @Json. Only package,
 * is_system and cert_sha256 have no defaults, and cert_sha256 may be null.
 */
package com.vellara.app.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InstalledApp(
    @Json(name = "package") val packageName: String,
    @Json(name = "is_system") val isSystem: Boolean,
    @Json(name = "cert_sha256") val certSha256: String?,
    @Json(name = "apk_sha256") val apkSha256: String? = null,
    @Json(name = "version_name") val versionName: String? = null,
    @Json(name = "version_code") val versionCode: Long? = null,
    @Json(name = "apk_size_bytes") val apkSizeBytes: Long? = null,
    @Json(name = "is_enabled") val isEnabled: Boolean = true,
)
