/*
 * Turns login intents into LoginUiState values on uiState. Each request that reaches the
 * repository first sets Loading synchronously. It then launches a coroutine in viewModelScope and
 * maps the repository's result to Success or to Error through toError. Blank credentials go
 * straight to Error, with no Loading and no repository call.
 */
package com.vellara.app.ui.login

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.vellara.app.R
import com.vellara.app.data.repository.AuthException
import com.vellara.app.data.repository.AuthRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * MVVM ViewModel for [LoginScreen].
 *
 * - [authRepository] performs the authentication; [context] resolves error strings.
 * - [uiState] exposes the current [LoginUiState] as a [StateFlow].
 */
class LoginViewModel(
    private val authRepository: AuthRepository,
    private val context: Context,
) : ViewModel() {

    /**
     * Starts as Idle, and only this class writes to it; the view reads it through the read-only
     * uiState.
     */
    private val _uiState = MutableStateFlow<LoginUiState>(LoginUiState.Idle)
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    // ── Intent: Username + password login ─────────────────────────────────────

    /**
     * Rejects blank fields without calling the repository; otherwise logs in through
     * [authRepository].
     */
    fun login(username: String, password: String) {
        // isBlank counts whitespace-only input as missing, so a username of "  " is rejected here.
        if (username.isBlank() || password.isBlank()) {
            // StateFlow skips values equal to its current one, and Error is a data class, so
            // submitting blank fields twice in a row emits only once.
            _uiState.value = LoginUiState.Error(
                message = context.getString(R.string.login_error_missing_fields),
                isNetworkError = false,
            )
            return
        }

        _uiState.value = LoginUiState.Loading
        // The coroutine is cancelled when the ViewModel is cleared, so no state is written after
        // that point.
        viewModelScope.launch {
            authRepository.login(username, password)
                .onSuccess { _uiState.value = LoginUiState.Success }
                .onFailure { error -> _uiState.value = error.toError() }
        }
    }

    // ── Intent: Single-use access ─────────────────────────────────────────────

    /**
     * Provisions a single-use session through [authRepository].
     */
    fun useOnce() {
        _uiState.value = LoginUiState.Loading
        viewModelScope.launch {
            authRepository.provisionSingleUse()
                .onSuccess { _uiState.value = LoginUiState.Success }
                .onFailure { error -> _uiState.value = error.toError() }
        }
    }

    // ── Internal helpers ──────────────────────────────────────────────────────

    private fun Throwable.toError(): LoginUiState.Error {
        // The as? cast gives null for any other throwable, and the message then falls back to the
        // throwable's own message and finally to the generic unknown-error string.
        val authError = (this as? AuthException)?.error
        val msg = authError?.message ?: message ?: context.getString(R.string.error_unknown)
        // The comparison is false when authError or its code is null, so only an AuthException
        // with code exactly NETWORK_ERROR is flagged; for example, code "NETWORK_ERROR" with
        // message "Offline" gives Error("Offline", true).
        val isNet = authError?.code == "NETWORK_ERROR"
        return LoginUiState.Error(message = msg, isNetworkError = isNet)
    }
}
