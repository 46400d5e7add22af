/*
 * Update-check reply: status is required, and version code, name, APK URL and notes are nullable
 * fields read from snake_case JSON keys.
 */
package com.vellara.app.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppVersionResponse(
    val status: String,
    @Json(name = "version_code") val versionCode: Int?,
    @Json(name = "version_name") val versionName: String?,
    @Json(name = "apk_url") val apkUrl: String?,
    val notes: String?,
)
