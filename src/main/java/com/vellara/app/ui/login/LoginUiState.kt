package com.vellara.app.ui.login

/**
 * Sealed state that the [LoginViewModel] emits to the view.
 */
sealed interface LoginUiState {

    /** Default state — nothing in flight. */
    data object Idle : LoginUiState

    /** An authentication request is in flight. */
    data object Loading : LoginUiState

    /** Authentication succeeded. */
    data object Success : LoginUiState

    /**
     * Authentication failed with [message]. [isNetworkError] is set when the failure was
     * reported as a network error.
     */
    data class Error(
        val message: String,
        val isNetworkError: Boolean = false,
    ) : LoginUiState
}
