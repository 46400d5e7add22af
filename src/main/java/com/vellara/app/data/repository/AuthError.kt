/*
 * Carries a displayable failure message plus an optional machine-readable code.
 */
package com.vellara.app.data.repository

/**
 * The code is "NETWORK_ERROR" on I/O failure, otherwise from the server or null.
 */
data class AuthError(
    val message: String,
    val code: String?,
)
