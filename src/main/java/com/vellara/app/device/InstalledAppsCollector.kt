package com.vellara.app.device

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import java.security.MessageDigest

/** One installed package as the scan and telemetry see it. */
data class InstalledAppInfo(
    val packageName: String,
    val uid: Int,
    val isSystem: Boolean,
    val certSha256: String?,
    val versionName: String?,
    val versionCode: Long,
    val isEnabled: Boolean,
)

class InstalledAppsCollector(private val context: Context) {

    /** Every installed package, with the SHA-256 of its first signing certificate. */
    fun collect(): List<InstalledAppInfo> =
        context.packageManager.getInstalledPackages(PackageManager.GET_SIGNING_CERTIFICATES).map { it.toInfo() }

    private fun PackageInfo.toInfo(): InstalledAppInfo {
        val app = applicationInfo
        return InstalledAppInfo(
            packageName = packageName,
            uid = app?.uid ?: -1,
            isSystem = app != null && app.flags and ApplicationInfo.FLAG_SYSTEM != 0,
            certSha256 = certificateDigest(),
            versionName = versionName,
            versionCode = longVersionCode,
            isEnabled = app?.enabled ?: true,
        )
    }

    private fun PackageInfo.certificateDigest(): String? {
        val signers = signingInfo?.let { if (it.hasMultipleSigners()) it.apkContentsSigners else it.signingCertificateHistory }
        val cert = signers?.firstOrNull() ?: return null
        return MessageDigest.getInstance("SHA-256").digest(cert.toByteArray()).toHex()
    }
}

internal fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }
