package com.vellara.app.util

import android.util.Log
import com.vellara.app.BuildConfig

object Logger {
    fun debug(tag: String, message: String) {
        if (BuildConfig.DEBUG) Log.d(tag, message)
    }
}
