package com.vellara.app.data.repository

/**
 * Carries the normalized [AuthError] of a failed backend call (scan, clean, app version).
 */
class ScanException(val error: AuthError) : Exception(error.message)
