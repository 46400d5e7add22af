package com.vellara.app.device

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.vellara.app.BuildConfig

/** What the backend is told about this device. */
class DeviceInfoProvider(private val context: Context) {

    /** The system's ANDROID_ID for this app and user. */
    val deviceId: String
        get() = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"

    val manufacturer: String get() = Build.MANUFACTURER
    val model: String get() = Build.MODEL
    val androidVersion: String get() = Build.VERSION.RELEASE
    val appVersionCode: Int get() = BuildConfig.VERSION_CODE
}
