/*
 * Drives the purchase screen: startPurchase shows Loading, requests an order, then either shows
 * its QR and polls in the same coroutine or maps the failure to Error. Polling ends only on paid,
 * which saves the credit count to the session store, or on expired. retry reuses the last
 * provider.
 */
package com.vellara.app.ui.buy

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.vellara.app.R
import com.vellara.app.data.remote.SessionStore
import com.vellara.app.data.repository.BillingException
import com.vellara.app.data.repository.BillingRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Purchase flow: create an order, poll its status every 3 s, and show QR, paid, expired and
 * error states. Polling starts only once a QR order exists and is stopped by cancelling the
 * launching coroutine.
 */
class BuyViewModel(
    private val billingRepository: BillingRepository,
    private val sessionStore: SessionStore,
    private val context: Context,
) : ViewModel() {
    private val _uiState = MutableStateFlow<BuyUiState>(BuyUiState.SelectingProvider)
    val uiState: StateFlow<BuyUiState> = _uiState.asStateFlow()

    /**
     * Provider used by retry; this default applies only if retry runs before any startPurchase
     * call.
     */
    private var lastProvider: String = "mercadopago"

    fun startPurchase(provider: String) {
        lastProvider = provider
        _uiState.value = BuyUiState.Loading

        viewModelScope.launch {
            billingRepository.createOrder(provider)
                .onSuccess { order ->
                    _uiState.value =
                        BuyUiState.ShowingQr(
                            qrPayload = order.qrPayload,
                            amount = order.amount,
                            currency = order.currency,
                            provider = provider,
                        )
                    // Suspends here until polling sees paid or expired, keeping this coroutine
                    // alive meanwhile.
                    poll(order.orderId)
                }
                .onFailure { e ->
                    _uiState.value =
                        BuyUiState.Error(
                            message = errorMessage(e),
                            isNetworkError = isNetworkError(e),
                        )
                }
        }
    }

    fun retry() {
        startPurchase(lastProvider)
    }

    private suspend fun poll(orderId: String) {
        var consecutiveFailures = 0
        while (true) {
            delay(POLL_INTERVAL_MS)
            val status = billingRepository.pollOrderStatus(orderId).getOrNull()
            // Failures are counted, not fatal: one failure leaves the flag false, and the second
            // in a row sets it true.
            if (status == null) {
                consecutiveFailures += 1
                setConnectionIssue(consecutiveFailures >= 2)
                continue
            }
            // Any successful response resets the count and clears the flag, even when the status
            // keeps polling going.
            consecutiveFailures = 0
            setConnectionIssue(false)

            when (status.status) {
                "paid" -> {
                    // The reported credit count is saved before Paid is set and the loop returns.
                    sessionStore.setCreditsAvailable(status.creditsAvailable)
                    _uiState.value = BuyUiState.Paid
                    return
                }
                "expired" -> {
                    _uiState.value = BuyUiState.Expired
                    return
                }
                else -> Unit // keep polling
            }
        }
    }

    private fun setConnectionIssue(issue: Boolean) {
        _uiState.update { state ->
            if (state is BuyUiState.ShowingQr && state.connectionIssue != issue) {
                state.copy(connectionIssue = issue)
            } else {
                state
            }
        }
    }

    private fun errorMessage(t: Throwable): String {
        // Prefers the BillingException's own error message, then the throwable's message, then the
        // localized unknown-error string.
        return (t as? BillingException)?.error?.message
            ?: t.message
            ?: context.getString(R.string.error_unknown)
    }

    private fun isNetworkError(t: Throwable): Boolean {
        // Non-billing throwables never count as network errors; only the NETWORK_ERROR code does.
        return (t as? BillingException)?.error?.code == "NETWORK_ERROR"
    }

    private companion object {
        const val POLL_INTERVAL_MS = 3_000L
    }
}
