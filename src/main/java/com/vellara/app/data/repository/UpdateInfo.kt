package com.vellara.app.data.repository

data class UpdateInfo(
    val versionName: String,
    val apkUrl: String,
    val notes: String?,
)
