/*
 * Models each screen state of the purchase flow; only ShowingQr carries order data and the polling
 * flag, and Error records whether the failure was a network one.
 */
package com.vellara.app.ui.buy

sealed interface BuyUiState {
    data object SelectingProvider : BuyUiState

    data object Loading : BuyUiState

    data class ShowingQr(
        val qrPayload: String,
        val amount: Int,
        val currency: String,
        val provider: String,
        /** True while status polling keeps failing (e.g. no network). */
        val connectionIssue: Boolean = false,
    ) : BuyUiState

    data object Paid : BuyUiState

    data object Expired : BuyUiState

    data class Error(val message: String, val isNetworkError: Boolean = false) : BuyUiState
}
