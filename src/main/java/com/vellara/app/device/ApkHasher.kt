package com.vellara.app.device

import android.content.Context
import java.io.File
import java.security.MessageDigest

/** Digest and size of a package's base APK file; null when the package or file is missing. */
class ApkHasher(private val context: Context) {

    fun hashApk(packageName: String): String? = apkFile(packageName)?.let { file ->
        runCatching {
            val digest = MessageDigest.getInstance("SHA-256")
            file.inputStream().use { input ->
                val buffer = ByteArray(64 * 1024)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    digest.update(buffer, 0, read)
                }
            }
            digest.digest().toHex()
        }.getOrNull()
    }

    fun apkSizeBytes(packageName: String): Long? = apkFile(packageName)?.length()

    private fun apkFile(packageName: String): File? = runCatching {
        context.packageManager.getApplicationInfo(packageName, 0).sourceDir?.let(::File)
    }.getOrNull()?.takeIf { it.isFile }
}
