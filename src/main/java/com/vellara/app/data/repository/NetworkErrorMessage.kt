package com.vellara.app.data.repository

import android.content.Context
import com.vellara.app.R

/** The localized text shown when the backend could not be reached. */
fun Context.networkErrorMessage(): String = getString(R.string.error_network)
