package com.vellara.app.launcheroffer

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings

/**
 * Launcher offer helpers.
 *
 * The launcher is detected by package name only; no `getLaunchIntentForPackage`.
 */

/** Canonical package name of the optional AMK Launcher companion app. */
const val AMK_LAUNCHER_PACKAGE = "com.vellara.launcher"

/** Download URL for the AMK Launcher release APK. */
const val AMK_LAUNCHER_DOWNLOAD_URL = "https://launcher-downloads.example/launcher-release.apk"

/**
 * Returns `true` when AMK Launcher is currently installed on this device.
 *
 * Uses [PackageManager.getPackageInfo] (throws [PackageManager.NameNotFoundException]
 * when not installed). `getLaunchIntentForPackage` is never consulted.
 */
fun isAmkLauncherInstalled(context: Context): Boolean {
    // Flags 0 suffice because only whether the package exists matters; no details are read.
    return try {
        context.packageManager.getPackageInfo(AMK_LAUNCHER_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

/**
 * Returns `true` only when AMK Launcher is the **current default** HOME app.
 *
 * Determines the default HOME package by resolving an `ACTION_MAIN/CATEGORY_HOME`
 * intent with `MATCH_DEFAULT_ONLY`. The result is compared by exact package-name
 * equality to [AMK_LAUNCHER_PACKAGE].
 */
fun isAmkLauncherDefault(context: Context): Boolean {
    val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
    // With no default chosen, the system chooser resolves instead, so its package fails the
    // equality check.
    val resolved = context.packageManager.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY)
    // A null resolution gives a null package, which also yields false.
    val pkg = resolved?.activityInfo?.packageName
    return pkg == AMK_LAUNCHER_PACKAGE
}

/**
 * Intent to the system HOME-apps picker:
 * `Settings.ACTION_HOME_SETTINGS`. Lets the user choose their default
 * launcher.
 */
fun homeSettingsIntent(): Intent =
    Intent(Settings.ACTION_HOME_SETTINGS)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
