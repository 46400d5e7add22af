/*
 * Copies the device ID to the clipboard as plain text labeled device_id, then flags the copy.
 */
package com.vellara.app.ui.settings

import android.content.ClipData

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard

internal suspend fun copyDeviceId(clipboard: Clipboard, deviceId: String, deviceIdCopied: MutableState<Boolean>) {
    val clipEntry = ClipEntry(ClipData.newPlainText("device_id", deviceId))
    clipboard.setClipEntry(clipEntry)
    // Set only after the clipboard write returns, so a throwing write leaves the flag unchanged.
    deviceIdCopied.value = true
}
