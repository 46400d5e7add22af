package com.vellara.app.data.repository

/** status is "pending", "paid" or "expired". */
data class OrderStatus(
    val status: String,
    val creditsAvailable: Int,
)
