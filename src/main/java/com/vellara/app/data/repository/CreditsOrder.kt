package com.vellara.app.data.repository

/** amount is in minor units (cents). */
data class CreditsOrder(
    val orderId: String,
    val qrPayload: String,
    val amount: Int,
    val currency: String,
)
