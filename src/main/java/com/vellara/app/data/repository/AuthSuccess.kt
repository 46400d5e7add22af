/*
 * Pairs an account type string with an available credit count.
 */
package com.vellara.app.data.repository

data class AuthSuccess(
    val accountType: String,
    val creditsAvailable: Int,
)
