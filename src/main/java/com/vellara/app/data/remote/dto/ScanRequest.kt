package com.vellara.app.data.remote.dto

import com.squareup.moshi.Json

data class ScanRequest(
    @Json(name = "device_id") val deviceId: String,
    val manufacturer: String,
    val model: String,
    @Json(name = "android_version") val androidVersion: String,
    @Json(name = "app_version_code") val appVersionCode: Int,
    @Json(name = "installed_apps") val installedApps: List<InstalledApp>,
)
