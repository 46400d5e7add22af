package com.vellara.app.update

import android.content.Intent

sealed interface DownloadResult {
    /** The APK is saved; [installIntent] opens the system installer on it. */
    data class Success(val installIntent: Intent) : DownloadResult

    data class Error(val message: String) : DownloadResult
}
